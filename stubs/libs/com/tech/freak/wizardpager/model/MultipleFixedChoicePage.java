// Stand-in for the wizard pager library's multiple-choice page (not served by any registry): any number of fixed
// choices picked, kept as a string list under SIMPLE_DATA_KEY.
package com.tech.freak.wizardpager.model;

import androidx.fragment.app.Fragment;

import com.tech.freak.wizardpager.ui.MultipleChoiceFragment;

import java.util.ArrayList;

public class MultipleFixedChoicePage extends SingleFixedChoicePage {
    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public boolean isCompleted() {
        ArrayList<String> picked = mData.getStringArrayList(SIMPLE_DATA_KEY);
        return picked != null && !picked.isEmpty();
    }

    @Override
    public Fragment createFragment() {
        return MultipleChoiceFragment.create(getKey());
    }
}
