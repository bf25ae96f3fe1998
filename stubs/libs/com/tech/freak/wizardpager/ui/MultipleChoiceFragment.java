// Stand-in for the wizard pager library's multiple-choice page fragment (not served by any registry): the same list
// with several rows checkable; the checked choices are stored as a string list under Page.SIMPLE_DATA_KEY.
package com.tech.freak.wizardpager.ui;

import android.util.SparseBooleanArray;
import android.widget.AbsListView;

import com.tech.freak.wizardpager.model.Page;

import java.util.ArrayList;

public class MultipleChoiceFragment extends SingleChoiceFragment {
    public static MultipleChoiceFragment create(String key) {
        return withKey(new MultipleChoiceFragment(), key);
    }

    @Override
    protected int choiceMode() {
        return AbsListView.CHOICE_MODE_MULTIPLE;
    }

    @Override
    protected boolean isPicked(String choice) {
        ArrayList<String> picked = mPage.getData().getStringArrayList(Page.SIMPLE_DATA_KEY);
        return picked != null && picked.contains(choice);
    }

    @Override
    protected void storeAnswer() {
        ArrayList<String> picked = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mPage.getChoices().size(); i++) {
            if (checked.get(i)) {
                picked.add(mPage.getChoices().get(i));
            }
        }
        mPage.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, picked);
    }
}
