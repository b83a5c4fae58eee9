/*
 * Plain data holder for one journey event row shown by MakeAppointmentEventAdapter.
 */
package com.evvabex.healthy.ui.journey.views;

/**
 * 事件简要说明
 */
public class JourneyEventBean {

    public int eventId;

    public String result;

    public String subTitle;

    public String title;

    public boolean canClick = false;
}
