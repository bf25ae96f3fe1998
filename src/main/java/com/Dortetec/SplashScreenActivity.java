/*
 * Shows a splash screen with a logo loaded through Fresco. It initializes the shared MyVolley
 * instance and records the device ID and SDK level in CONFIG.MOBILE_INFO. After a one-second delay
 * it opens LoginActivity and finishes itself. Tapping the logo switches between two logo
 * drawables, and destroying the screen cancels the pending move.
 */
package com.Dortetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.CONFIG;
import com.Login.LoginActivity;
import com.Network.MyVolley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class SplashScreenActivity extends Activity
{

	private Context mContext = this;
	SimpleDraweeView logoView;
	int logoFlag = 0;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Fresco must be initialized before setContentView, because the layout inflates a
		// SimpleDraweeView that needs Fresco set up.
		Fresco.initialize(mContext);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		// Opens LoginActivity 1000 ms after creation, unless this screen is closed first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				moveScreen();
			}
		}, 1000);
		logoView = findViewById(R.id.splashScreenLogo);
		// Builds an android.resource URI from the drawable's package, type and entry names, so
		// Fresco can load the local resource and autoplay it if it is animated.
		Uri uri = new Uri.Builder()
			.scheme("android.resource")
			.authority(getResources().getResourcePackageName(R.drawable.icon60x60))
			.appendPath(getResources().getResourceTypeName(R.drawable.icon60x60))
			.appendPath(getResources().getResourceEntryName(R.drawable.icon60x60))
			.build();
		DraweeController controller = Fresco.newDraweeControllerBuilder()
			.setUri(uri)
			.setAutoPlayAnimations(true)
			.build();
		logoView.setController(controller);
		// The returned instance is discarded; the call only creates the shared instance with the
		// application context.
		MyVolley.getInstance(getApplicationContext());
		String uuid = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		int aVersion = Build.VERSION.SDK_INT;

		Log.e("Initial ","onCreate: uuid: "+ uuid);
		// Stores the ANDROID_ID string and SDK level once for later use through
		// CONFIG.MOBILE_INFO.
		CONFIG.MOBILE_INFO.init(uuid,aVersion);
	}
	
	public void moveScreen()
	{
		startActivity(new Intent(SplashScreenActivity.this,LoginActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Passing a null token removes every pending callback, so the delayed moveScreen cannot
		// run after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public void onClickSplashSwitch(View aView)
	{
		// logoFlag works as a two-state toggle: 0 means the large logo is showing and a tap
		// switches to the small one and sets 1; any other value switches back to the large logo
		// and resets to 0.
		if(logoFlag == 0)
		{
			logoFlag = 1;
			logoView.setImageDrawable(getResources().getDrawable(R.drawable.igloo_logo_72_100));
		}
		else
		{
			logoFlag = 0;
			logoView.setImageDrawable(getResources().getDrawable(R.drawable.igloo_logo_144_200));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
