/*
 * Static page indicator for three footer buttons. initButton must run first to bind the buttons
 * from the footer view; btnAction then marks the button for the current page. The button
 * references are static, so every footer in the process shares the one set bound last.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.view.View;
import android.widget.Button;

import de.cyreno.android.libs.common_ui.R;

public class ViewPagerFooter {
	
	private static Button _btn1 = null;
	private static Button _btn2 = null;
	private static Button _btn3 = null;
	
	/**
	 * sender is a zero-based page index from 0 to 2; any other value changes nothing. The selected
	 * button becomes 40x40 pixels and pressed, and the other two become 20x20 and unpressed.
	 */
	public static void btnAction(int sender) {
		switch (sender) {
		case 0:
			setButton(_btn1, "1", 40, 40, true);
			setButton(_btn2, "", 20, 20, false);
			setButton(_btn3, "", 20, 20, false);
			break;
		case 1:
			setButton(_btn2, "2", 40, 40, true);
			setButton(_btn1, "", 20, 20, false);
			setButton(_btn3, "", 20, 20, false);
			break;
		case 2:
			setButton(_btn3, "3", 40, 40, true);
			setButton(_btn1, "", 20, 20, false);
			setButton(_btn2, "", 20, 20, false);
			break;
		default:
			break;
		}

	}
	
	public static void initButton(View mViewPagerFooter) {
		_btn1 = (Button) mViewPagerFooter.findViewById(R.id.btn1);
		_btn2 = (Button) mViewPagerFooter.findViewById(R.id.btn2);
		_btn3 = (Button) mViewPagerFooter.findViewById(R.id.btn3);
		
		// Disabled, so the indicators show state but do not react to taps.
		_btn1.setEnabled(false);
		_btn2.setEnabled(false);
		_btn3.setEnabled(false);

		setButton(_btn1, "1", 40, 40, true);
		setButton(_btn2, "", 20, 20, false);
		setButton(_btn3, "", 20, 20, false);
	}

	/**
	 * Applies the width and height in pixels and the pressed state; the text argument is not
	 * applied to the button.
	 */
	private static void setButton(Button btn, String text, int h, int w, boolean active) {
        btn.setWidth(w);
        btn.setHeight(h);
        btn.setPressed(active);
	}
	
}
