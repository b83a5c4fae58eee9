package com.rd.draw.data;

/**
 * Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview, not served) dot layout
 * direction.
 */
public enum Orientation {HORIZONTAL, VERTICAL}
