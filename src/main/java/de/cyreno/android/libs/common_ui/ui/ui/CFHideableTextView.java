package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.cyreno.android.libs.common_ui.R;

/**
 * CFHideableTextView is an expandable/collapsable TextView, by default a long text is cut after the first 100
 * letters and ends with the "..." string to hint that there is more content.
 * Clicking on that TextView expands or collapses the full text.
 */
public class CFHideableTextView extends LinearLayout implements ViewSwitcher.ViewFactory {

    private final int DEFAULT_MAX_TEXT_LENGTH = 100;
    private TextView mMoreLabel;
    private TextSwitcher mSwitcher;
    private int mTextColor;
    private float mTextSize;
    private String mText;
    private boolean isExpanded;
    private int mMaxTextLength;

    public CFHideableTextView(Context context) {
        super(context);
        init(null);
    }

    public CFHideableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Initialize the CFHidableTextview from the given XML object.
     *
     * @param attrs the XML attributes, may be null
     */
    private void init(AttributeSet attrs) {
        // Inflate the layout:
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_component_hideable_textview, this, true);

        // Initialize all object variables
        mTextColor = 0xffffffff;
        // Used as pixels by makeView, so the default is 14 px, not 14 sp.
        mTextSize = 14;
        mText = "";
        isExpanded = false;
        mMaxTextLength = DEFAULT_MAX_TEXT_LENGTH;
        mMoreLabel = (TextView) findViewById(R.id.more_label);
        mSwitcher = (TextSwitcher) findViewById(R.id.view_switcher);

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CFHideableTextView, 0, 0);
            mTextColor = typedArray.getColor(R.styleable.CFHideableTextView_android_textColor, 0xffffffff);
            mTextSize = typedArray.getDimension(R.styleable.CFHideableTextView_android_textSize, 14);
            mText = (typedArray.getString(R.styleable.CFHideableTextView_android_text) == null) ? "" : typedArray.getString(R.styleable.CFHideableTextView_android_text);
            mMaxTextLength = typedArray.getInteger(R.styleable.CFHideableTextView_maxTextLength, DEFAULT_MAX_TEXT_LENGTH);
            typedArray.recycle();
        }
        // Must come after the attributes are read, because makeView copies mTextColor and
        // mTextSize into the two TextViews it builds here.
        mSwitcher.setFactory(this);

        Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        mSwitcher.setInAnimation(fadeIn);
        mSwitcher.setOutAnimation(fadeOut);

        setHideable();
    }

    @Override
    public View makeView() {
        // create a new TextView which provides the correct styling attributes
        // this text view will switch between expanded and collapsed mode
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.LEFT);
        // Pixel unit because getDimension has already converted the attribute to pixels.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        t.setTextColor(mTextColor);
        return t;
    }

    /**
     * The result is max_length characters including the dots. For example, 100 keeps 97 characters
     * plus "...". max_length below 3 makes substring throw on long text.
     */
    private static String abbreviate(String text, int max_length) {
        if (text.length() > max_length) {
            text = text.substring(0, max_length - 3) + "...";
        }
        return text;
    }

    /**
     * Initialize text view with either truncated or full text (based on length of the string) and enable/disable
     * touch on the text element
     */
    private void setHideable() {
        // Text is cut only when it exceeds the limit by at least 75 characters. With 100, a
        // 175-character text is shortened, while a 174-character text is shown whole and is not
        // clickable.
        if ((mMaxTextLength + 75) <= mText.length()) {
            // setCurrentText swaps without the fade animation.
            mSwitcher.setCurrentText(abbreviate(mText, mMaxTextLength));
            mMoreLabel.setVisibility(View.VISIBLE);
            isExpanded = false;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandView();
                }
            });
        } else {
            mSwitcher.setCurrentText(mText);
            mMoreLabel.setVisibility(View.GONE);
            setOnClickListener(null);
        }
    }

    /**
     * Toggles between full and shortened text, with the fade from init.
     */
    public void expandView() {
        if (isExpanded) {
            mSwitcher.setText(abbreviate(mText, mMaxTextLength));
            mMoreLabel.setVisibility(View.VISIBLE);
            isExpanded = false;
        } else {
            mSwitcher.setText(mText);
            mMoreLabel.setVisibility(View.GONE);
            isExpanded = true;
        }
    }

    /**
     * text must be non-null, since setHideable reads its length.
     */
    public void setText(String text) {
        mText = text;
        setHideable();
    }

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Stored only. The TextViews already made by makeView keep their color, and setTextSize
     * behaves the same way.
     */
    public void setTextColor(int colour) {
        mTextColor = colour;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getMaxTextLength() {
        return mMaxTextLength;
    }

    /**
     * Applied only at the next setText.
     */
    public void setMaxTextLength(int maxLength) {
        mMaxTextLength = maxLength;
    }
}
