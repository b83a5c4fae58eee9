/*
 * Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview, not served) dot layout
 * direction.
 */
package com.rd.draw.data;

public enum Orientation {HORIZONTAL, VERTICAL}
