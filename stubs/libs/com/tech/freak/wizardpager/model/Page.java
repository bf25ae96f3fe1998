// Stand-in for the wizard pager library's Page (not served by any registry): one wizard step whose answer is kept in a Bundle.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class Page {
    /** Bundle key of a page's single answer. */
    public static final String SIMPLE_DATA_KEY = "_";

    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Pages are looked up by key; the title names the page within its model. */
    public String getKey() {
        return mTitle;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    public boolean isCompleted() {
        String value = mData.getString(SIMPLE_DATA_KEY);
        return value != null && !value.isEmpty();
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }

    public abstract Fragment createFragment();
}
