/*
 * Shows, once when the screen is created, three sign-in values that AppHelper holds: the identity
 * provider, the user id and the Cognito sub, each in its own TextView.
 */
package com.Dortetec.Device.WeatherHideTests;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Dortetec.R;
import com.Login.AppHelper;

/**
 * Test screen (ZonesActivity.cognitoTest): shows who is signed in, as AppHelper holds it.
 */
public class mqttTest2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqtt_test2);
        ((TextView) findViewById(R.id.testProvider)).setText(String.valueOf(AppHelper.getIdentityProvider()));
        ((TextView) findViewById(R.id.testUserId)).setText(AppHelper.getUserIdSocialNCognito());
        ((TextView) findViewById(R.id.testCognitoSub)).setText(AppHelper.getCognitoSub());
    }
}
