/*
 * Drives the launcher screen under Robolectric. It checks that the first screen is the splash
 * screen and that two taps on its logo swap between two images, one twice the height of the other.
 * After a second of idling the splash has started the login screen and is finishing. A splash
 * closed by Back and destroyed within its first second starts nothing.
 */
package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app starts on the splash screen, then the login screen; tapping the logo switches it. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void launcherShowsSplashThenLoginAndLogoTapSwitchesImage() {
        Activity splash = Screens.launchApp();
        assertEquals(SplashScreenActivity.class, splash.getClass());

        ImageView logo = splash.findViewById(R.id.splashScreenLogo);
        logo.performClick();
        int small = logo.getDrawable().getIntrinsicHeight();
        logo.performClick();
        int large = logo.getDrawable().getIntrinsicHeight();
        assertNotEquals(small, large);
        // The second image must be twice the first's intrinsic height, give or take 1. For
        // example, a 40-pixel first image allows 79 to 81.
        assertEquals(2 * small, large, 1);

        Screens.idle(1000);
        assertEquals(LoginActivity.class, Screens.next(splash).getClass());
        assertTrue(splash.isFinishing());

        // closed within its first second: the login screen does not open
        ActivityController<SplashScreenActivity> closed = Robolectric.buildActivity(SplashScreenActivity.class,
                splash.getIntent()).setup();
        // Back is pressed before any idling, so the one-second delay has not run when the screen
        // is torn down.
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        Screens.idle(1000);
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }
}
