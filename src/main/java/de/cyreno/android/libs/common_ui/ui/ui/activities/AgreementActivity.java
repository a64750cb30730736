/*
 * Presents the agreement text with two linked phrases and reports the user's choice to the caller
 * as an activity result: the accept button returns RESULT_OK and back returns RESULT_CANCELED, and
 * both finish the screen. The link phrases come from string resources and are compiled into
 * patterns for the text view. On a click, the clicked text is matched against the same strings to
 * pick a privacy or legal target, which opens in the registration web view with controls shown.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.LinkifiedTextView;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnHidenLinksTextViewClickInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AgreementActivity extends CFActivity implements LinkifiedTextClickListener, OnHidenLinksTextViewClickInterface {

    private View acceptBtn;
    private LinkifiedTextView agreementTxt;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.agreement);

        acceptBtn = findViewById(R.id.acceptbutton);

        acceptBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        agreementTxt = (LinkifiedTextView) findViewById(R.id.agreement);
        // The same resource strings later identify which phrase was clicked, so the pattern text
        // and the link text must stay identical.
        final Pattern datenschutz = Pattern.compile(getResources().getString(R.string.datenschutz));
        final Pattern nutzundsb = Pattern.compile(getResources().getString(R.string.nutzundsb));
        final List<Pattern> patterns = new ArrayList<>();
        patterns.add(datenschutz);
        patterns.add(nutzundsb);
        agreementTxt.linkifyTextWithCustomPatterns(getResources().getString(R.string.agreement), patterns);

        linkifyText(agreementTxt);
    }

    private void linkifyText(final LinkifiedTextView comment) {
        comment.setOnLikifiedTextClickListener(this);

        final MovementMethod movementMethod = comment.getMovementMethod();
        // A LinkMovementMethod is installed only when the view's links are clickable and it does
        // not already use one; without it, taps on the link spans would not be delivered.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
                && comment.getLinksClickable()) {
            comment.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onLikifiedTextClick(final View textView, final String clickedText) {

        String url = null;
        // For example, a click on text equal to the datenschutz string opens link_target_privacy;
        // text matching neither string leaves url null, and nothing opens.
        if (clickedText
                .equals(getResources().getString(R.string.datenschutz))) {
            url = getString(R.string.link_target_privacy);
        } else if (clickedText
                .equals(getResources().getString(R.string.nutzundsb))) {
            url = getString(R.string.link_target_legal);
        }

        if (url != null) {
            final Bundle b = new Bundle();
            b.putString("url", url);
            openUrlInWebView(b);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void openUrlInWebView(final Bundle bundle) {
        // The caller's bundle is changed in place before its entries are copied into the intent
        // extras.
        bundle.putBoolean("showControls", true);
        final Intent intent = cfIntentHelper.getIntent(cfIntentHelper.getREGISTRATION_WEBVIEW_ACTIVITY(), this);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        CFTrackingHub.logPageView(this, R.array.open_agreement_activity, null);

    }
}
