package com.rd.animation.type;

/**
 * Stand-in for PageIndicatorView's (com.romandanylyk:pageindicatorview, not served) animation
 * kinds. The stand-in indicator draws every kind as a plain switch of the selected dot.
 */
public enum AnimationType {NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP}
