/*
 * Limits a TextView's line count to as many whole lines as fit in its laid-out height,
 * recalculated once after each setText when the next global layout happens.
 */
package de.cyreno.android.libs.common_ui.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class RemainingSpaceTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener {
    public RemainingSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemainingSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemainingSpaceTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Limit the line count once the height is known after the next layout pass
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        super.setText(text, type);
    }

    @Override
    public void onGlobalLayout() {
        int height = getHeight();
        int lineHeight = getLineHeight();

        // Integer division keeps only whole lines, e.g. a height of 100 px with 18 px lines gives
        // 5 lines.
        int lines = height / lineHeight;
        setMaxLines(lines);

        // The listener removes itself after one pass, so the limit is recomputed only after the
        // next setText.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
