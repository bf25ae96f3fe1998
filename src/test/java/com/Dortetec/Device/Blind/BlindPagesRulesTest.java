package com.Dortetec.Device.Blind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.Dortetec.R;
import com.Dortetec.Screens;
import com.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the blind pages rest on: temperature rounding, the calibration average, the no-hub form, dialog task ids. */
@RunWith(RobolectricTestRunner.class)
public class BlindPagesRulesTest {
    private BlindActivity screen;

    @Before
    public void setUp() throws Exception {
        new BlindPagesTest().setUp();
        screen = BlindPagesTest.open(BlindActivity.class, BlindPagesTest.add("BND-S1234", "AA:BB:CC:DD:EE:01"));
    }

    @After
    public void tearDown() {
        new BlindPagesTest().tearDown();
    }

    @Test
    public void insideTemperatureRoundsUpInBothUnits() {
        PreferenceHelper.write("Is_Fahrenheit_Mode", true);
        BlindActivity.setInsideTemp(22.3f);
        assertEquals("73", BlindPagesTest.text(screen, R.id.insideTemp));
        BlindActivity.setInsideTemp(-20f);
        assertEquals("-4", BlindPagesTest.text(screen, R.id.insideTemp));
        PreferenceHelper.write("Is_Fahrenheit_Mode", false);
        BlindActivity.setInsideTemp(21.1f);
        assertEquals("22", BlindPagesTest.text(screen, R.id.insideTemp));
        BlindActivity.setInsideTemp(-3.5f);
        assertEquals("-3", BlindPagesTest.text(screen, R.id.insideTemp));

        // A screen closed after it lets its view go; a reading that comes late still has one to write to.
        ActivityController<BlindActivity> closed = Robolectric.buildActivity(BlindActivity.class, screen.getIntent()).setup();
        View shown = closed.get().findViewById(R.id.insideTemp);
        closed.destroy();
        assertNotSame(shown, BlindActivity.insideTemp);
        BlindActivity.setInsideTemp(21.1f);
    }

    /** Periods of 0.4, 0.6, 1 and 2 s store their average in milliseconds and show it in whole seconds. */
    @Test
    public void calibrationStoresAverageOfFourPeriods() throws Exception {
        // Stop before any Down measures nothing; Skip then stores nothing and closes the page.
        screen.calibrationButtonOnClick(null);
        screen.onNextClick(null);
        screen.findViewById(R.id.caliStopButton).performClick();
        screen.skipButtonOnClick(null);
        assertEquals(View.GONE, screen.calibrationPage.getVisibility());
        assertEquals("", PreferenceHelper.read("Awning CALIBRATION_DATA", "AA:BB:CC:DD:EE:01", ""));

        // Opened again, the wizard starts over at step 1.
        screen.calibrationButtonOnClick(null);
        assertEquals(screen.getString(R.string.step_1), BlindPagesTest.text(screen, R.id.tutorial_step));
        long[] periods = {400, 600, 1000, 2000};
        int[] buttons = {R.id.caliDownButton, R.id.caliUpButton, R.id.caliDownButton, R.id.caliUpButton};
        for (int i = 0; i < 4; i++) {
            screen.onNextClick(null);
            screen.findViewById(buttons[i]).performClick();
            Thread.sleep(periods[i]);
            screen.findViewById(R.id.caliStopButton).performClick();
        }
        screen.onNextClick(null);
        screen.onNextClick(null);
        long average = Long.parseLong(PreferenceHelper.read("Awning CALIBRATION_DATA", "AA:BB:CC:DD:EE:01", ""));
        assertTrue(average >= 1000 && average < 1100);
        assertEquals("Preference storage time is :1 seconds.", ShadowToast.getTextOfLatestToast());
        screen.calibrationButtonOnClick(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorial_step).getVisibility());
    }

    /** With no hub the cloud page keeps its "none" text; task ids run only as spelled, GO BACK through back. */
    @Test
    public void noHubFormAndDialogTaskIds() {
        assertEquals("N/A", PreferenceHelper.read("hub id alexa", ""));
        screen.showCloudPage(null);
        assertEquals(screen.getString(R.string.blind_hub_none), BlindPagesTest.text(screen, R.id.hubIdText));

        screen.dialogHandler.applyUserChoice("go back");
        screen.dialogHandler.applyUserChoice(DialogHandler.TASK_DO_NOTHING);
        assertEquals(View.VISIBLE, screen.cloudPage.getVisibility());
        screen.dialogHandler.applyUserChoice(DialogHandler.TASK_GO_BACK);
        assertEquals(View.GONE, screen.cloudPage.getVisibility());

        screen.dialogHandler.applyUserChoice(DialogHandler.TASK_ENABLE_ALEXA);
        assertEquals("Hub Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // One back press on the alert (press and release) closes one page.
        screen.showCloudPage(null);
        screen.dialogHandler.displayAlert("Title", "Message", "OK", DialogHandler.TASK_GO_BACK);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, screen.cloudPage.getVisibility());
        assertFalse(screen.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(10);
        assertTrue(screen.isFinishing());
    }
}
