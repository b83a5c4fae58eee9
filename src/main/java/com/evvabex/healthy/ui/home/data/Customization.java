/*
 * Carries the home menu indicator's settings as fixed defaults read through getters. With no
 * setters or constructor arguments, each instance reports no animation, horizontal orientation,
 * right-to-left mode off, non-interactive animation and automatic visibility.
 */
package com.evvabex.healthy.ui.home.data;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.Orientation;
import com.rd.draw.data.RtlMode;

/**
 * Look of the home menu's page indicator (IndexTopMenuView.updateIndicator).
 */
public class Customization {

    private AnimationType animationType = AnimationType.NONE;
    private Orientation orientation = Orientation.HORIZONTAL;
    private RtlMode rtlMode = RtlMode.Off;
    /**
     * Nothing else writes these fields, so changing the indicator's look means editing these
     * initialisers.
     */
    private boolean interactiveAnimation = false;
    private boolean autoVisibility = true;

    public AnimationType getAnimationType() {
        return animationType;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public RtlMode getRtlMode() {
        return rtlMode;
    }

    public boolean isInteractiveAnimation() {
        return interactiveAnimation;
    }

    public boolean isAutoVisibility() {
        return autoVisibility;
    }
}
