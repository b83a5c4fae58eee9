package com.evvabex.libcore.ui;

import com.evvabex.healthy.AppTest;
import com.evvabex.healthy.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens that use EventBus get events while another screen covers them (e.g. the login's user change). */
public class BaseActivityTest extends AppTest {

    @Test
    public void eventBusSubscriberStaysRegisteredInTheBackgroundUntilDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }
}
