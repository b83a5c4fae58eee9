/*
 * Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview, not served) animation
 * kinds. The stand-in indicator draws every kind as a plain switch of the selected dot.
 */
package com.rd.animation.type;

public enum AnimationType {NONE}
