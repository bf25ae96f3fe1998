/*
 * Shows a settings screen for the five channels of the multi-channel blind passed in the launching
 * Intent, and stores each channel's switch state and name in DeviceDB. onCreate reads the "Zone",
 * "Device" and "selected_blindMC" extras. It fills each name field and switch from
 * selected_blindMC, and only then attaches a change listener to each switch. Because the switches
 * are set before any listener exists, opening the screen writes nothing. Each later toggle opens
 * the database, writes the device ID, 1 or 0, the current text of the matching field and that
 * switch's key, then closes it again.
 */
package com.Dortetec.Device.Blind;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Dortetec.Zone;
import com.torvoto.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

public class BlindSettingsActivity extends Activity {

	Zone zone;
	Device selected_device;
	ImageView screenLogoId;
	EditText inputChannel1;
	EditText inputChannel2;
	EditText inputChannel3;
	EditText inputChannel4;
	EditText inputChannel5;
	/**
	 * Supplies every displayed name and flag, and the device ID that each listener writes against.
	 * It is read in onCreate and not refreshed after a write, so its getters keep returning the
	 * values the screen opened with.
	 */
	BlindMultiChannel selected_blindMC;

	/**
	 * Static and non-final, so any class can reassign these labels, and every instance of this
	 * activity sees the change.
	 */
	public static String inputChannel1Name = "Channel 1";
	public static String inputChannel2Name = "Channel 2";
	public static String inputChannel3Name = "Channel 3";
	public static String inputChannel4Name = "Channel 4";
	public static String inputChannel5Name = "Channel 5";

	/** Take the reference of the current activity */

	private Context mContext = this;

	private List<Device> devicess = new ArrayList<Device>();
	/**
	 * Field initializers run in declaration order, so mContext already holds this activity when
	 * DeviceDB is constructed here, before onCreate. Moving this line above mContext would pass
	 * null instead.
	 */
	public DeviceDB deviceDB = new DeviceDB(mContext);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** call the superclass for the onCreate event */

		super.onCreate(savedInstanceState);
		/** This method sets the activity to portrait orientation */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		/** This method link the file of xml with the activity */
		setContentView(R.layout.activity_blind_settings);
		/** This method takes the intent and extract the zone details */

		zone = (Zone) getIntent().getSerializableExtra("Zone");
		// Reads the extras stored under the keys "Zone", "Device" and "selected_blindMC"; a
		// missing key yields null rather than an exception at this point.
		selected_device = (Device) getIntent().getSerializableExtra("Device");
		selected_blindMC = (BlindMultiChannel) getIntent().getSerializableExtra("selected_blindMC");
		selected_device = Device.toChildrenType(selected_device);

		Bundle bnd = getIntent().getExtras();

		// This log dereferences selected_blindMC, so starting the activity without the
		// "selected_blindMC" extra throws a NullPointerException here, before any field or switch
		// is filled.
		Log.d("device id", selected_blindMC.getName());

		ImageView iv = findViewById(R.id.screenLogoId);

		/** This method links the title view of the xml layout */
		TextView blindTitle = findViewById(R.id.blind_title);
		/** This method sets the font to "fonts/Roboto-Regular.ttf" for the title */
		blindTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf"));

		inputChannel1 = findViewById(R.id.inputChannel1);
		Switch switchBtnChannel1 = findViewById(R.id.switchBtnChannel1);
		inputChannel2 = findViewById(R.id.inputChannel2);
		Switch switchBtnChannel2 = findViewById(R.id.switchBtnChannel2);
		inputChannel3 = findViewById(R.id.inputChannel3);
		Switch switchBtnChannel3 = findViewById(R.id.switchBtnChannel3);
		inputChannel4 = findViewById(R.id.inputChannel4);
		Switch switchBtnChannel4 = findViewById(R.id.switchBtnChannel4);
		inputChannel5 = findViewById(R.id.inputChannel5);
		Switch switchBtnChannel5 = findViewById(R.id.switchBtnChannel5);

		// The condition holds exactly when the stored name is non-null, because null can never be
		// reference-equal to the literal. With a null name the field keeps whatever text the
		// layout gives it.
		if (selected_blindMC.getChannel1_name() != null || selected_blindMC.getChannel1_name() == "Channel 1") {
			inputChannel1.setText(selected_blindMC.getChannel1_name());
		}
		// Only a flag of exactly 1 turns the switch on; 0, or any other value such as 2, leaves it
		// off.
		if (selected_blindMC.getIsChannel1() == 1) {
			switchBtnChannel1.setChecked(true);
		} else {
			switchBtnChannel1.setChecked(false);
		}
		if (selected_blindMC.getChannel2_name() != null || selected_blindMC.getChannel2_name() == "Channel 2") {
			inputChannel2.setText(selected_blindMC.getChannel2_name());
		}
		if (selected_blindMC.getIsChannel2() == 1) {
			switchBtnChannel2.setChecked(true);
		} else {
			switchBtnChannel2.setChecked(false);
		}
		if (selected_blindMC.getChannel3_name() != null || selected_blindMC.getChannel3_name() == "Channel 3") {
			inputChannel3.setText(selected_blindMC.getChannel3_name());
		}
		if (selected_blindMC.getIsChannel3() == 1) {
			switchBtnChannel3.setChecked(true);
		} else {
			switchBtnChannel3.setChecked(false);
		}
		if (selected_blindMC.getChannel4_name() != null || selected_blindMC.getChannel4_name() == "Channel 4") {
			inputChannel4.setText(selected_blindMC.getChannel4_name());
		}
		if (selected_blindMC.getIsChannel4() == 1) {
			switchBtnChannel4.setChecked(true);
		} else {
			switchBtnChannel4.setChecked(false);
		}
		if (selected_blindMC.getChannel5_name() != null || selected_blindMC.getChannel5_name() == "Channel 5") {
			inputChannel5.setText(selected_blindMC.getChannel5_name());
		}
		if (selected_blindMC.getIsChannel5() == 1) {
			switchBtnChannel5.setChecked(true);
		} else {
			switchBtnChannel5.setChecked(false);
		}

		// add a listener to the switch

		switchBtnChannel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Both branches make the same call and differ only in the 1 or 0 flag. The name
				// written is whatever the field holds at the moment of the toggle, so an edited
				// name is stored only when this switch is next flipped.
				if (isChecked) {
					// activate btn on

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1,
							inputChannel1.getText().toString(), "switchBtnChannel1");
					// The database is opened and closed around each single write, so no connection
					// stays open between toggles or after the screen is left.
					deviceDB.close();

				} else {

					// do not activate btn

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0,
							inputChannel1.getText().toString(), "switchBtnChannel1");
					deviceDB.close();
				}
			}
		});

		// Listeners 2 to 5 repeat channel 1 with their own field and key string. Every listener
		// passes the same device ID, so the key string is the only argument that tells the
		// channels' writes apart.
		switchBtnChannel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					// channel 2 on
					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1,
							inputChannel2.getText().toString(), "switchBtnChannel2");
					deviceDB.close();
				} else {
					// channel 2 off

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0,
							inputChannel2.getText().toString(), "switchBtnChannel2");
					deviceDB.close();
				}
			}
		});

		// Writes channel 3's flag together with the text of inputChannel3 under the key
		// "switchBtnChannel3".
		switchBtnChannel3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					// channel 3 on

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1,
							inputChannel3.getText().toString(), "switchBtnChannel3");
					deviceDB.close();
				} else {
					// channel3 off

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0,
							inputChannel3.getText().toString(), "switchBtnChannel3");
					deviceDB.close();
				}
			}
		});

		// Writes channel 4's flag together with the text of inputChannel4 under the key
		// "switchBtnChannel4".
		switchBtnChannel4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					// channel 4 on

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1,
							inputChannel4.getText().toString(), "switchBtnChannel4");
					deviceDB.close();
				} else {
					// channel 4 off

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0,
							inputChannel4.getText().toString(), "switchBtnChannel4");
					deviceDB.close();
				}
			}
		});

		// Writes channel 5's flag together with the text of inputChannel5 under the key
		// "switchBtnChannel5".
		switchBtnChannel5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					// channel 5 on

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1,
							inputChannel5.getText().toString(), "switchBtnChannel5");
					deviceDB.close();
				} else {
					// channel 5 off

					deviceDB.open();
					// update the name of the channel
					deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0,
							inputChannel5.getText().toString(), "switchBtnChannel5");
					deviceDB.close();
				}
			}
		});
	}

	/**
	 * Only delegates to the default back handling. Nothing is saved on leaving, since every switch
	 * change has already been written by its listener.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
