package com.sylato.vr;

/**
 * Stand-in for the vr library's floating view with double tap (com.sylato.vr.GLViewFloat2Click);
 * only its listener type is used.
 */
public class GLViewFloat2Click {

    /** Listener slot for a double tap on the floating view. */
    public interface OnGLDoubleClickListener {
    }
}
