/*
 * Runs a step-by-step schedule wizard for the device in the "Device" extra and posts the answers
 * as a form to the schedule server. onCreate converts the device, fills the option page's choices
 * from it and takes the page sequence once. showPage puts one page's fragment in the container,
 * and updateButtons re-checks the answers both then and on every onPageDataChanged. On the last
 * page Next reads Finish, and postSchedule builds its form from page 0's time, page 1's days and
 * the option page's choice.
 */
package com.Dortetec.Device.Blind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Network.MyVolley;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schedule wizard of the "Device" extra (context menu AddTimer): time, week days, then one of the
 * device's schedule options, one page at a time. Finish posts the schedule to the schedule server.
 */
public class BlindScheduleActivity extends AppCompatActivity implements PageFragmentCallbacks, ModelCallbacks {
    private Device device;
    private BlindScheduleWizardModel wizardModel;
    private List<Page> pages;
    private int current;
    private Button prevButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blind_schedule);
        device = Device.toChildrenType((Device) getIntent().getSerializableExtra("Device"));
        // The option page's choices are set from the device straight after the model is built,
        // before the page sequence is read and the first fragment is shown.
        wizardModel = new BlindScheduleWizardModel(this);
        ((SingleFixedChoicePage) wizardModel.findByKey(BlindScheduleWizardModel.model_option_title))
                .setChoices(device.getAvailScheduleOptions().toArray(new String[0]));
        // Registering makes onPageDataChanged run, so the buttons follow each answer as it is
        // typed or picked.
        wizardModel.registerListener(this);
        // Taken once; postSchedule relies on index 0 being the time page and index 1 the days
        // page.
        pages = wizardModel.getCurrentPageSequence();
        prevButton = findViewById(R.id.schedulePrev);
        nextButton = findViewById(R.id.scheduleNext);
        showPage(0);
    }

    private void showPage(int index) {
        current = index;
        // commitNow replaces the fragment at once, so only the current page is ever in the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.schedulePage, pages.get(index).createFragment()).commitNow();
        updateButtons();
    }

    /** Next (Finish on the last page) is on only when this page and every one before it are answered. */
    private void updateButtons() {
        boolean answered = true;
        // The current page is included: on page 2, pages 0, 1 and 2 are checked, and a page that
        // is not required passes even when empty.
        for (Page page : pages.subList(0, current + 1)) {
            answered &= !page.isRequired() || page.isCompleted();
        }
        prevButton.setEnabled(current > 0);
        nextButton.setEnabled(answered);
        // With 3 pages, current 2 is the last, so the button reads Finish.
        nextButton.setText(current == pages.size() - 1 ? R.string.schedule_finish : R.string.schedule_next);
    }

    public void schedulePrevOnClick(View view) {
        // Prev is enabled only when current > 0, so the index never goes below 0.
        showPage(current - 1);
    }

    public void scheduleNextOnClick(View view) {
        // Below the last index this steps forward; on the last page the same button posts.
        if (current < pages.size() - 1) {
            showPage(current + 1);
        } else {
            postSchedule();
        }
    }

    private void postSchedule() {
        final Map<String, String> params = new HashMap<>();
        params.put("d", device.getScheduleDeviceName());
        // The option page is found by key rather than by index, and its chosen text is turned into
        // the device's command.
        params.put("c", device.getScheduleCommand(wizardModel.findByKey(BlindScheduleWizardModel.model_option_title)
                .getData().getString(Page.SIMPLE_DATA_KEY)));
        // The cast holds only while the first page of the sequence is a TimePage.
        params.put("time", ((TimePage) pages.get(0)).getTime().toString());
        // The picked days are joined with commas, e.g. two picked entries A and B give "A,B".
        params.put("days", TextUtils.join(",", pages.get(1).getData().getStringArrayList(Page.SIMPLE_DATA_KEY)));
        // A form POST whose fields come from getParams; on success the screen closes, on failure
        // it stays open so Finish can be pressed again.
        StringRequest request = new StringRequest(Request.Method.POST, Device.getScheduleServUri().toString(),
                response -> {
                    Toast.makeText(this, R.string.schedule_saved, Toast.LENGTH_SHORT).show();
                    finish();
                },
                error -> Toast.makeText(this, R.string.schedule_failed, Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        MyVolley.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public Page onGetPage(String key) {
        // Page fragments look up their page by key through this callback.
        return wizardModel.findByKey(key);
    }

    @Override
    public void onPageDataChanged(Page page) {
        updateButtons();
    }
}
