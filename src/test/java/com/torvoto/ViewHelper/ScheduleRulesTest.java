/*
 * Checks three rules the schedule wizard depends on, under Robolectric. Times are converted
 * between 24-hour and 12-hour text in both directions. A TimePage reports its time and notifies
 * its callback. A blind device turns schedule option labels into JSON command strings. Each test
 * builds its own objects and shares no state with the others.
 */
package com.torvoto.ViewHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Dortetec.Device.Device;
import com.tech.freak.wizardpager.model.Page;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the schedule wizard rests on: time forms, the time page's value, the blinds' schedule commands. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    @Test
    public void timeIsWrittenAndReadInBothForms() {
        // Hour 0 is written as 12 AM in 12-hour form, hour 12 stays 12 but is PM, and hour 13
        // becomes 01 PM, so these cases cover both ends of each half-day.
        assertEquals("00:05", new SimpleHHMMFormat(0, 5).toString());
        assertEquals("12:05 AM", new SimpleHHMMFormat(0, 5).toString12HourForm());
        assertEquals("12:00 PM", new SimpleHHMMFormat(12, 0).toString12HourForm());
        assertEquals("01:45 PM", new SimpleHHMMFormat(13, 45).toString12HourForm());
        // The string constructor accepts either form. A trailing AM or PM is parsed back, so 12:05
        // AM gives hour 0 and 01:45 PM gives hour 13. Text with no suffix, such as 07:30, is read
        // as 24-hour time.
        assertEquals("00:05", new SimpleHHMMFormat("12:05 AM").toString());
        assertEquals("12:00", new SimpleHHMMFormat("12:00 PM").toString());
        assertEquals("13:45", new SimpleHHMMFormat("01:45 PM").toString());
        assertEquals("07:30 AM", new SimpleHHMMFormat("07:30").toString12HourForm());
    }

    @Test
    public void timePageGivesItsStoredValueElseItsSetTime() {
        Page[] changed = new Page[1];
        // The listener lambda stores the page it is given, so the later assertSame proves that
        // setValue reports this very page.
        TimePage page = new TimePage(p -> changed[0] = p, "Set Time").setTime(10, 20);
        assertEquals("10:20", page.getTime().toString());
        // A stored value in 12-hour form overrides the time set earlier: 07:30 PM reads back as
        // 19:30, and the page then counts as completed.
        page.setValue("07:30 PM");
        assertEquals("19:30", page.getTime().toString());
        assertSame(page, changed[0]);
        assertTrue(page.isCompleted());
    }

    @Test
    public void blindsTurnScheduleOptionsIntoCommands() {
        // toChildrenType turns a generic Device of type Blind into its Blind subclass. The
        // expected schedule name differs from the device name, BEC-T12 giving BC1T12.
        Device blind = Device.toChildrenType(new Device("Becker", "BEC-T12", "Blind", "Tube1Channel"));
        assertEquals("BC1T12", blind.getScheduleDeviceName());
        assertEquals(Arrays.asList("OPEN", "CLOSE"), blind.getAvailScheduleOptions());
        // With no channel set, the JSON carries channel 0. OPEN and CLOSE become Up and Down, and
        // UP is carried through in capitals. Any other option, such as LATER, gets the text
        // unrecognized command.
        assertEquals("{\"type\":\"Tube1Channel\",\"channel\":0,\"command\":\"Up\"}", blind.getScheduleCommand("OPEN"));
        assertEquals("{\"type\":\"Tube1Channel\",\"channel\":0,\"command\":\"Down\"}", blind.getScheduleCommand("CLOSE"));
        assertEquals("{\"type\":\"Tube1Channel\",\"channel\":0,\"command\":\"UP\"}", blind.getScheduleCommand("UP"));
        assertTrue(blind.getScheduleCommand("LATER").contains("\"command\":\"unrecognized command\""));

        // A multi-channel blind keeps its device name for scheduling and offers an empty first
        // option before OPEN and CLOSE. Its JSON carries the channel set on the parent (3) and the
        // type given as the fourth constructor argument.
        Device parent = new Device("Becker", "BND-L1234", "Blind MultiChannel", "SpettMann");
        parent.setChannel(3);
        Device multi = Device.toChildrenType(parent);
        assertEquals("BND-L1234", multi.getScheduleDeviceName());
        assertEquals(Arrays.asList("", "OPEN", "CLOSE"), multi.getAvailScheduleOptions());
        assertEquals("{\"type\":\"SpettMann\",\"channel\":3,\"command\":\"Down\"}", multi.getScheduleCommand("CLOSE"));
        assertEquals("{\"type\":\"SpettMann\",\"channel\":3,\"command\":\"Up\"}", multi.getScheduleCommand("UP"));
    }
}
