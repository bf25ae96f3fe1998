package com.torvoto.ViewHelper.CustomWizardPage.model;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;

/**
 * Wizard page where any of the seven week days may be picked; the picked days are kept as a
 * string list under Page.SIMPLE_DATA_KEY.
 */
public class CustomWeekDaysChoicePage extends MultipleFixedChoicePage {
    public CustomWeekDaysChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public CustomWeekDaysChoicePage setChoices() {
        setChoices("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
        return this;
    }
}
