/*
 * A compound rating button: an icon centred at the top and a numeric rating label centred at the
 * bottom of a RelativeLayout. Both children are built in code from styleable attributes. A touch
 * listener swaps the icon between its normal, focused and active drawables.
 * setActionButtonActivated flips the shared mButtonState between NORMAL and ACTIVATED, and the
 * touch listener reads that state on release to decide which drawable to restore. setRatingValue
 * only rewrites the label.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;

public class CFRatingButton extends RelativeLayout {
    private static final String TAG = CFActionButton.class.getSimpleName();

    /**
     * Fixed ids given to the two generated children so they can be found with findViewById.
     */
    private final int INNER_ICON_ID = 11;
    private final int INNER_TEXT_ID = 12;

    private enum ButtonState { NORMAL, FOCUSED, ACTIVATED }

    private ImageView mInnerIcon;
    private TextView mRatingText;
    private Drawable mIconDrawableNormal;
    private Drawable mIconDrawableFocused;
    private Drawable mIconDrawableActive;
    private int mRatingValue;

    /**
     * Starts as NORMAL; only setActionButtonActivated changes it, and only between NORMAL and
     * ACTIVATED.
     */
    private ButtonState mButtonState = ButtonState.NORMAL;

    public CFRatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes come from the CFActionButton styleable; the array is recycled at the end
        // of the constructor, after every read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CFActionButton);

        mInnerIcon = new ImageView(context);
        mInnerIcon.setId(INNER_ICON_ID);
        mRatingText = new TextView(context);
        mRatingText.setId(INNER_TEXT_ID);
        Drawable d_normal = ta.getDrawable(R.styleable.CFActionButton_innerIconDrawableNormal);
        mIconDrawableNormal = d_normal;
        // The icon gets an initial background only when a normal drawable was supplied.
        if (d_normal != null) mInnerIcon.setBackgroundDrawable(d_normal);
        mIconDrawableFocused = ta.getDrawable(R.styleable.CFActionButton_innerIconDrawableFocused);
        mIconDrawableActive = ta.getDrawable(R.styleable.CFActionButton_innerIconDrawableActive);
        // Missing size attributes default to 0, and the cast truncates toward zero, so 48.7px
        // becomes a 48px icon.
        float width = ta.getDimension(R.styleable.CFActionButton_innerIconWidth, 0);
        float height = ta.getDimension(R.styleable.CFActionButton_innerIconHeight, 0);
        mRatingValue = ta.getInt(R.styleable.CFActionButton_ratingText, 0);
        mRatingText.setText(Integer.toString(mRatingValue));
        mRatingText.setTextColor(getResources().getColor(R.color.cf_text_light_gray));

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) width, (int) height);
        // -1 is RelativeLayout.TRUE, so each rule is switched on: the icon is pinned top-centre
        // and the label bottom-centre.
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

        mInnerIcon.setLayoutParams(lp1);
        addView(mInnerIcon);
        mRatingText.setLayoutParams(lp2);
        addView(mRatingText);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a focused drawable, touches never change the icon.
                if (mIconDrawableFocused != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) mInnerIcon.setBackgroundDrawable(mIconDrawableFocused);
                    else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        if (mButtonState.equals(ButtonState.ACTIVATED)) {
                            // Keeps an activated button looking pressed after the finger lifts; if
                            // it has no active drawable, it falls back to the normal one.
                            setPressed(true);
                            mInnerIcon.setBackgroundDrawable(mIconDrawableActive != null ? mIconDrawableActive : mIconDrawableNormal);
                        } else
                            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
                    }
                }

                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });

        ta.recycle();
    }

    public void setActionButtonActivated(boolean activated) {
        // Only real transitions act, so a repeated call with the same value does nothing.
        // Activating without an active drawable keeps the current icon but still recolours the
        // label.
        if (activated && mButtonState.equals(ButtonState.NORMAL)) {
            if (mIconDrawableActive != null) mInnerIcon.setBackgroundDrawable(mIconDrawableActive);
            mButtonState = ButtonState.ACTIVATED;
            setSelected(true);
            mRatingText.setTextColor(getResources().getColor(R.color.rating_active_text_color));

        } else if (!activated && mButtonState.equals(ButtonState.ACTIVATED)) {
            // Restores the normal icon even if it is null, which clears the background.
            mInnerIcon.setBackgroundDrawable(mIconDrawableNormal);
            mButtonState = ButtonState.NORMAL;
            setSelected(false);
            mRatingText.setTextColor(getResources().getColor(R.color.cf_text_light_gray));
        }
    }

    /**
     * True only after setActionButtonActivated(true) has moved the state to ACTIVATED.
     */
    public boolean isActionButtonActive() {
        return mButtonState.equals(ButtonState.ACTIVATED);
    }

    /**
     * Changes only the label; the state and the colours stay as they are.
     */
    public void setRatingValue(int rating) {
        mRatingValue = rating;
        mRatingText.setText(Integer.toString(mRatingValue));
    }
}
