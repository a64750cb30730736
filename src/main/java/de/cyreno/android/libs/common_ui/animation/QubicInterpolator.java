/*
 * Maps 0..1 to a cubic ease-in-out curve that is slow at both ends: input 0.25 gives 0.0625, and
 * 0.5 gives 0.5.
 */
package de.cyreno.android.libs.common_ui.animation;

import android.view.animation.Interpolator;

public final class QubicInterpolator implements Interpolator {
	public QubicInterpolator() {
	}

	@Override
	public float getInterpolation(final float input) {
		final float nInput = input * 2.0f;
		if (nInput < 1.0f)
			return 0.5f * nInput * nInput * nInput;
		else
			return 0.5f * (nInput - 2.0f) * (nInput - 2.0f) * (nInput - 2.0f) + 1.f;
	}
}
