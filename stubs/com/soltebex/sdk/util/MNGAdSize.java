// Stand-in for MNGAdSize of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk.util;

/**
 * An ad size in dp; a width of -1 means the screen's width.
 */
public class MNGAdSize {
    private int width;
    private final int height;

    public MNGAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }
}
