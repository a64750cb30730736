package de.cyreno.android.libs.clientbackend.shiny.live_stream;

/**
 * Width and height of a stream variant in pixels. Equal sizes are equal, so a set holds each
 * resolution once.
 */
public class Resolution {
	private final int width;
	private final int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Resolution)) {
			return false;
		}
		Resolution other = (Resolution) o;
		return width == other.width && height == other.height;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}

	/**
	 * For example "1280x720".
	 */
	@Override
	public String toString() {
		return width + "x" + height;
	}
}
