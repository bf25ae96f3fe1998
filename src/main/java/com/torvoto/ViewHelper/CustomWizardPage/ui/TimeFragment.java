/*
 * Shows a 12-hour TimePicker for one wizard page and keeps that page's data in step with the
 * picker. The host activity must implement PageFragmentCallbacks. onAttach stores it, and onCreate
 * then uses it to look up the page by the key that create put in the arguments, so onAttach has to
 * run first. onCreateView first restores a saved time or seeds one. After that, every picker
 * change is written to the page data under SIMPLE_DATA_KEY and the page is notified.
 */
package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.Dortetec.R;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;
import com.torvoto.ViewHelper.SimpleHHMMFormat;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public class TimeFragment extends Fragment {


    /**
     * Bundle key under which create stores the page key and from which onCreate reads it back.
     */
    private static final String ARG_KEY = "key";

    /**
     * Set in onAttach and cleared in onDetach; onCreate dereferences it, so a null here means the
     * fragment was created while detached.
     */
    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private Page mPage;
    /**
     * Working time: replaced in the posted runnable, then changed in place by the time-changed
     * listener.
     */
    private SimpleHHMMFormat mTime;

    /**
     * Passes the page key through the arguments Bundle, which the framework keeps when it
     * re-creates the fragment through the empty constructor.
     */
    public static TimeFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        TimeFragment fragment = new TimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public TimeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mKey = getArguments().getString(ARG_KEY);
        mPage = mCallbacks.onGetPage(mKey);
        // The page found for this key has to be a TimePage, or this cast throws
        // ClassCastException.
        mTime = ((TimePage) mPage).getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_time_picker, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        //font family
        Typeface myFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        ((TextView) rootView.findViewById(android.R.id.title)).setTypeface(myFont);
        ((TextView) rootView.findViewById(android.R.id.title)).setTextSize(20);

        final TimePicker timePicker = rootView.findViewById(R.id.wizard_time_picker);

        // Shows the hour as 1 to 12 with AM/PM, although onTimeChanged still reports hourOfDay as
        // 0 to 23.
        timePicker.setIs24HourView(false);

        // Restore the saved time, or store the picker's current time as the initial value
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // This runs from the main thread's queue after onCreateView returns. A saved value
                // is shown on the picker. With none, the picker's current time is written through
                // setValue, so the page has data before the user changes anything.
                String savedTime = mPage.getData().getString(Page.SIMPLE_DATA_KEY);
                if(savedTime != null){
                    mTime = new SimpleHHMMFormat(savedTime);
                    // Read first: each change on the picker updates mTime.
                    int savedHour = mTime.getHour(), savedMinute = mTime.getMinute();
                    timePicker.setCurrentHour(savedHour);
                    timePicker.setCurrentMinute(savedMinute);
                }else{
                    mTime = new SimpleHHMMFormat(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    ((TimePage)mPage).setValue(mTime.toString());
                }

            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Stores the 12-hour text from SimpleHHMMFormat, whereas the seeding branch above
                // writes toString() through setValue.
                mTime.updateHourMinute(hourOfDay, minute);
                mPage.getData().putString(Page.SIMPLE_DATA_KEY, mTime.toString12HourForm());
                // Lets the wizard observers see the new value, for example to refresh a review
                // list.
                mPage.notifyDataChanged();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast when attached to a host that cannot supply pages.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the detached activity.
        mCallbacks = null;
    }


}
