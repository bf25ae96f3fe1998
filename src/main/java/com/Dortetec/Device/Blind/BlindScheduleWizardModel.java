/*
 * Defines a three-page wizard for a blind schedule: a time page preset through setTime(10, 20), a
 * week-days page, and a page choosing OPEN or CLOSE. All three pages are required and come in that
 * order.
 */
package com.Dortetec.Device.Blind;

import android.content.Context;

import com.torvoto.ViewHelper.CustomWizardPage.model.CustomWeekDaysChoicePage;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

public class BlindScheduleWizardModel extends AbstractWizardModel {
    /**
     * Public, so other code can find the OPEN or CLOSE page and its answer by this title.
     */
    public static final String model_option_title = "Blind Option";

    public BlindScheduleWizardModel(Context context) {
        super(context);
    }

    @Override
    protected PageList onNewRootPageList() {
        return new PageList(
                new TimePage(this, "Set Time").setTime(10, 20).setRequired(true),
                new CustomWeekDaysChoicePage(this, "Scheduled Days").setChoices().setRequired(true),
                new SingleFixedChoicePage(this, model_option_title)
                        .setChoices("OPEN", "CLOSE")
                        .setRequired(true)
        );
    }
}
