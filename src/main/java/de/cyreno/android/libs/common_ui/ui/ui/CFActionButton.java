/*
 * Hosts a centred ImageView whose background switches between up to three drawables read from XML
 * attributes: normal, focused while pressed, and active. A touch listener shows the focused
 * drawable on press. On release or cancel it restores the active or normal drawable, depending on
 * the state set by setActionButtonActivated. setActionButtonActivated switches between NORMAL and
 * ACTIVATED and copies that state into the layout's selected flag, so selectors on the outer view
 * can react.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.cyreno.android.libs.common_ui.R;

public class CFActionButton extends RelativeLayout {

    private ImageView mInnerIcon;
    private Drawable mIconDrawableNormal;
    private Drawable mIconDrawableFocused;
    private Drawable mIconDrawableActive;
    private ButtonState mButtonState = ButtonState.NORMAL;

    public CFActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CFActionButton);

        // The ImageView must exist before setInnerBackground runs on the next line, because that
        // method writes straight to mInnerIcon.
        mInnerIcon = new ImageView(context);
        mIconDrawableNormal = attributes.getDrawable(R.styleable.CFActionButton_innerIconDrawableNormal);
        setInnerBackground(mIconDrawableNormal);
        mIconDrawableFocused = attributes.getDrawable(R.styleable.CFActionButton_innerIconDrawableFocused);
        mIconDrawableActive = attributes.getDrawable(R.styleable.CFActionButton_innerIconDrawableActive);

        // Both sizes default to 0 when the attribute is absent, which gives a zero-size icon. The
        // int casts below truncate, so 24.6px becomes 24.
        float width = attributes.getDimension(R.styleable.CFActionButton_innerIconWidth, 0);
        float height = attributes.getDimension(R.styleable.CFActionButton_innerIconHeight, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        // -1 is RelativeLayout.TRUE, the value that switches the CENTER_IN_PARENT rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mInnerIcon.setLayoutParams(params);
        addView(mInnerIcon);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a focused drawable the touch listener changes nothing, so the button
                // then keeps its background through the whole gesture.
                if (mIconDrawableFocused != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setInnerBackground(mIconDrawableFocused);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (mButtonState.equals(ButtonState.ACTIVATED)) {
                            // Keeps the outer layout pressed after release while activated, so
                            // pressed-state drawables on it stay in effect.
                            CFActionButton.this.setPressed(true);
                            setInnerBackground(mIconDrawableActive);
                        } else {
                            setInnerBackground(mIconDrawableNormal);
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the layout's own click handling
                // and any OnClickListener still run.
                return false;
            }
        });
        // Recycled only after every attribute has been read; reading from a recycled TypedArray is
        // not allowed.
        attributes.recycle();
    }

    /**
     * A null drawable is ignored and the previous background stays. setBackground exists only from
     * API 16, so older devices use the deprecated setBackgroundDrawable.
     */
    private void setInnerBackground(Drawable drawable) {
        if (drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mInnerIcon.setBackground(drawable);
            } else {
                mInnerIcon.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Acts only on a real change: true while NORMAL or false while ACTIVATED. Repeating the
     * current value does nothing, and a null active drawable leaves the old background in place.
     */
    public void setActionButtonActivated(boolean isActive) {
        if (isActive && mButtonState.equals(ButtonState.NORMAL)) {
            setInnerBackground(mIconDrawableActive);
            mButtonState = ButtonState.ACTIVATED;
            setSelected(true);
        } else if (!isActive && mButtonState.equals(ButtonState.ACTIVATED)) {
            setInnerBackground(mIconDrawableNormal);
            mButtonState = ButtonState.NORMAL;
            setSelected(false);
        }
    }

    private static enum ButtonState {NORMAL, FOCUSED, ACTIVATED}
}
