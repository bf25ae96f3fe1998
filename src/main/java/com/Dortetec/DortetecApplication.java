package com.Dortetec;

import android.app.Application;

import com.PreferenceHelper;

/**
 * Sets up what every screen shares before the first one starts.
 */
public class DortetecApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
    }
}
