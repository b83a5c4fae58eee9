/*
 * Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview, not served) right-to-left
 * mode; the stand-in indicator draws its dots left to right.
 */
package com.rd.draw.data;

public enum RtlMode {Off}
