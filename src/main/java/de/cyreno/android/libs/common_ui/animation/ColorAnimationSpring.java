/*
 * Blends between two colors as a Rebound spring moves its value between 0 and 1. Each spring
 * update interpolates alpha, red, green and blue linearly from the start color toward the target
 * color, packs the result and hands it to the optional listener. Callers drive it with toEnd and
 * toStart and release it with destroy.
 */
package de.cyreno.android.libs.common_ui.animation;

import android.graphics.Color;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class ColorAnimationSpring {
	private final Spring spring;
	private OnColorUpdatedListener onColorUpdatedListener;

	private int[] fromARGB;
	private int[] toARGB;
	/**
	 * Scratch buffer overwritten on every spring update, in alpha, red, green, blue order like the
	 * two endpoint arrays.
	 */
	private int[] currentARGB = new int[4];
	private int currentColor;

	public ColorAnimationSpring(int from, int to) {
		this.fromARGB = new int[]{Color.alpha(from), Color.red(from), Color.green(from), Color.blue(from)};
		this.toARGB = new int[]{Color.alpha(to), Color.red(to), Color.green(to), Color.blue(to)};

		SpringSystem mSpringSystem = SpringSystem.create();
		this.spring = mSpringSystem.createSpring();
		// Rebound takes tension then friction here: tension 40 and friction 3.
		this.spring.setSpringConfig(new SpringConfig(40, 3));
		// Clamping stops the spring once it reaches its end value, so progress stays between 0 and
		// 1 and every channel stays between its two endpoints.
		this.spring.setOvershootClampingEnabled(true);

		// Starting at 0 makes the first reported color equal to the from color.
		this.spring.setCurrentValue(0f);

		this.spring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				final double progress = spring.getCurrentValue();

				// Linear blend per channel, truncated by the int cast: red from 0 to 200 at
				// progress 0.5 gives 100, and at 0.999 gives 199.
				currentARGB[0] = (int) (fromARGB[0] + (toARGB[0] - fromARGB[0]) * progress);
				currentARGB[1] = (int) (fromARGB[1] + (toARGB[1] - fromARGB[1]) * progress);
				currentARGB[2] = (int) (fromARGB[2] + (toARGB[2] - fromARGB[2]) * progress);
				currentARGB[3] = (int) (fromARGB[3] + (toARGB[3] - fromARGB[3]) * progress);

				currentColor = Color.argb(currentARGB[0], currentARGB[1], currentARGB[2], currentARGB[3]);
				if (onColorUpdatedListener != null)
					onColorUpdatedListener.onColorUpdated(currentColor);
			}
		});
	}

	public void setOnColorUpdatedListener(OnColorUpdatedListener onColorUpdatedListener) {
		this.onColorUpdatedListener = onColorUpdatedListener;
	}

	public void toStart() {
		spring.setEndValue(0f);
	}

	public void toEnd() {
		spring.setEndValue(1f);
	}

	/**
	 * Clears the listener after destroying the spring, so no later update reaches the caller.
	 */
	public void destroy() {
		spring.destroy();

		if(onColorUpdatedListener != null)
			onColorUpdatedListener = null;
	}

	public interface OnColorUpdatedListener {
		public void onColorUpdated(int color);
	}
}
