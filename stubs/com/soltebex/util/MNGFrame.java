// Stand-in for MNGFrame of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.util;

/**
 * A banner size in dp.
 */
public class MNGFrame {
    private final int width;
    private final int height;

    public MNGFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
