package com.Dortetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.ImageView;

import com.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts on the splash screen, then the login screen; tapping the logo switches it. */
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
        assertEquals(2 * small, large, 1);

        Screens.idle(1000);
        assertEquals(LoginActivity.class, Screens.next(splash).getClass());
    }
}
