package cn.sylato.util;

/**
 * The part of a window that system bars, cutouts and gesture areas leave free: the four insets in
 * pixels and the width and height that remain.
 */
public final class SafeArea {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int width;
    public final int height;

    public SafeArea(int left, int top, int right, int bottom, int width, int height) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "SafeArea{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom
                + ", width=" + width + ", height=" + height + "}";
    }
}
