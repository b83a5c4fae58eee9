package com.rd.draw.data;

/**
 * Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview, not served) right-to-left
 * mode: On reverses the dots, Auto follows the view's layout direction.
 */
public enum RtlMode {On, Off, Auto}
