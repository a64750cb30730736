/*
 * Shows one active in-app purchase: the package name, the end date of its active period in bold
 * inside a localized sentence, and a progress bar of the time left. initView inflates the layout
 * and looks up the child views when the view is built. setPurchase must then be called with a
 * package and its product category. The choose button opens the package's detail screen.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.cyreno.android.libs.clientbackend.iab.shiny.IAPPackage;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.activities.DefaultIapDetailActivity;
import de.cyreno.android.libs.common_ui.ui.helper.SpanFormatter;

public class ActivePurchaseView extends FrameLayout {
    private TextView title;
    private TextView progressText;
    private ProgressBar progressBar;

    public ActivePurchaseView( Context context ) {
        super( context );
        this.initView();
    }

    private void initView() {
        inflate( this.getContext(), R.layout.iap_active_purchase, this );

        this.title = (TextView) this.findViewById( R.id.title );

        this.progressText = (TextView) this.findViewById( R.id.progress_text );

        this.progressBar = (ProgressBar) this.findViewById( R.id.progress_bar );
    }

    public void setPurchase( Pair<IAPPackage, CFFeatureMatrix.ProductCategory> item ) {
        final IAPPackage iapPackage = item.first;
        final CFFeatureMatrix.ProductCategory productCategory = item.second;

        this.title.setText( iapPackage.getName() );

        // The date is formatted as day.month.year and made bold over its whole length before
        // SpanFormatter inserts it into the string resource.
        final String activeUntilText = productCategory.active_until.toString( "dd.MM.yyyy" );
        final SpannableString activeUntilSpannable = new SpannableString( activeUntilText );
        activeUntilSpannable.setSpan( new StyleSpan( Typeface.BOLD ), 0, activeUntilText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        this.progressText.setText( SpanFormatter.format( getContext().getString( R.string.iap_purchase_valid_until ), activeUntilSpannable ) );

        final long now = System.currentTimeMillis();
        // Despite the name, this holds the length of the active period in milliseconds, from
        // active_from to active_until.
        final long activeUntilMs = productCategory.active_until.getMillis() - productCategory.active_from.getMillis();
        // Percent of the period still left. Example: a 100-day period with 80 days gone gives 100
        // - 80/100*100 = 20.
        final float percentLeft = 100 - ( now - productCategory.active_from.getMillis() ) / (float) ( activeUntilMs ) * 100;
        // Clamped to 0..100, so a period that has not started or is already over still gives a
        // valid bar value.
        final int primaryProgress = Math.min( 100, Math.max( 0, Math.round( percentLeft ) ) );

        // With under a quarter left, the value moves to the secondary progress and the primary is
        // zeroed, so the bar draws the rest in the secondary style. The 20 from the example lands
        // here.
        if ( percentLeft < 25 ) {
            this.progressBar.setProgress( 0 );
            this.progressBar.setSecondaryProgress( primaryProgress );
        } else {
            this.progressBar.setProgress( primaryProgress );
            this.progressBar.setSecondaryProgress( 0 );
        }


        // Each setPurchase call sets a new listener, replacing the old one, so the button opens
        // the package set last.
        this.findViewById( R.id.btn_choose ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                getContext().startActivity( DefaultIapDetailActivity.getStartIntent( iapPackage, getContext() ) );
            }
        } );
    }
}
