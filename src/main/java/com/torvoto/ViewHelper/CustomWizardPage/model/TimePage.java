package com.torvoto.ViewHelper.CustomWizardPage.model;

import androidx.fragment.app.Fragment;

import com.torvoto.ViewHelper.CustomWizardPage.ui.TimeFragment;
import com.torvoto.ViewHelper.SimpleHHMMFormat;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;

/**
 * Wizard page for a time of day. The chosen time is kept as text under Page.SIMPLE_DATA_KEY;
 * until one is stored, getTime() gives the time set with setTime.
 */
public class TimePage extends Page {
    private SimpleHHMMFormat mTime = new SimpleHHMMFormat(0, 0);

    public TimePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public TimePage setTime(int hour, int minute) {
        mTime = new SimpleHHMMFormat(hour, minute);
        return this;
    }

    public SimpleHHMMFormat getTime() {
        String saved = mData.getString(SIMPLE_DATA_KEY);
        return saved != null ? new SimpleHHMMFormat(saved) : mTime;
    }

    public void setValue(String value) {
        mData.putString(SIMPLE_DATA_KEY, value);
        notifyDataChanged();
    }

    @Override
    public Fragment createFragment() {
        return TimeFragment.create(getKey());
    }
}
