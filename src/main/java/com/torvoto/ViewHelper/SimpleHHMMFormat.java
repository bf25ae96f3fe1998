package com.torvoto.ViewHelper;

import java.util.Locale;

/**
 * An hour and minute of the day. toString gives the 24-hour form "HH:MM", toString12HourForm
 * the form "hh:MM AM"; the String constructor reads either.
 */
public class SimpleHHMMFormat {

    private int hour;
    private int minute;

    public SimpleHHMMFormat(int hour, int minute) {
        updateHourMinute(hour, minute);
    }

    public SimpleHHMMFormat(String time) {
        String t = time.trim().toUpperCase(Locale.US);
        boolean pm = t.endsWith("PM");
        boolean am = t.endsWith("AM");
        if (am || pm) {
            t = t.substring(0, t.length() - 2).trim();
        }
        String[] parts = t.split(":");
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        if (am || pm) {
            // 12 AM is midnight, 12 PM is noon.
            h = h % 12 + (pm ? 12 : 0);
        }
        updateHourMinute(h, m);
    }

    public void updateHourMinute(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public String toString12HourForm() {
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%02d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
    }
}
