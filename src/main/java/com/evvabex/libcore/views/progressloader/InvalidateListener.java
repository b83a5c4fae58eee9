/*
 * Single-method callback, reDraw, that takes no arguments and returns nothing.
 */
package com.evvabex.libcore.views.progressloader;

public interface InvalidateListener {
    void reDraw();
}
