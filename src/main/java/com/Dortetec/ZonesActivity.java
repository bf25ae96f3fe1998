/*
 * Main screen listing the zones stored in the local zone database, shown both in a grid and in a
 * swipeable list. onCreate reads all zones once and shows a terms dialog until the "accepted" flag
 * in the "terms" preferences is set. It opens zone creation when there are no zones. Grid taps
 * open a zone's contents, while the context and options menus create, edit or delete zones; a
 * delete removes the row and relaunches this activity to refresh. Logout signs out of Cognito,
 * Facebook and Google sign-in before returning to the login screen.
 */
package com.Dortetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Login.AppHelper;
import com.Login.AuthenticationCallBackInterface;
import com.Login.AuthenticatorKt;
import com.Login.LoginActivity;
import com.Dortetec.Device.WeatherHideTests.mqttTest2;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.daimajia.swipe.util.Attributes;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.torvoto.adapters.ZoneAdapter;
import com.torvoto.db.ZoneDB;
import com.pratap.swipe.DividerItemDecoration;
import com.pratap.swipe.Student;
import com.pratap.swipe.SwipeRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZonesActivity extends Activity implements AuthenticationCallBackInterface {

    public static final String TAG = "SSS ZONES ACTIVITY";
    /**
     * Loaded once in onCreate and read by both adapters, the grid click listener and the context
     * menu. The listener and the menu index into it by position, so its order must match the grid.
     */
    List<Zone> zones = new ArrayList<>();
    GridView listZones;
    ZoneAdapter zoneAdapter;
    ZoneDB zoneDB;
    Activity context = this;
    ImageButton addNewZone, termsInfo;
    TextView headerTitle;
    boolean clicked = false;

    private RestApiClient restApiClient;

    /**
     * RecyclerView test -------------------------------------------------------------------------------
     */

    private RecyclerView mRecyclerView;
    private ArrayList<Student> mDataSet;
    private Toolbar toolbar;
    private TextView tvEmptyView;

    private CognitoUser user;
    private String username;

    /**
     * RecyclerView test ends --------------------------------------------------------------------------
     */

    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            // position indexes zones, the same list the grid adapter was built from, so the tapped
            // row and the passed zone line up.
            Intent newIntent = new Intent(context, ZoneContentsActivity.class);
            // Pass the data about the clicked on item
            newIntent.putExtra("Zone", zones.get(position));
            context.startActivity(newIntent);
        }
    };

    View.OnClickListener addNewZoneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked = true;
            Intent newIntent = new Intent(context, ZoneCreationActivity.class);
            //Pass in extras for zone id which is null currently
            newIntent.putExtra("Zone", (Serializable) null);
            context.startActivity(newIntent);
        }
    };

    View.OnClickListener termsInfoButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String KEY_TERMS = "terms";
            boolean hasQualified = getSharedPreferences(KEY_TERMS, MODE_PRIVATE).getBoolean("accepted", false);
            // Reopens the terms dialog on demand. showDialog reuses the dialog that onCreateDialog
            // built for id 0 the first time.
            ZonesActivity.this.showDialog(0);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones);
        String KEY_TERMS = "terms";
        // This flag gates both the terms dialog here and the automatic jump to zone creation
        // below.
        boolean hasQualified = getSharedPreferences(KEY_TERMS, MODE_PRIVATE).getBoolean("accepted", false);
        if (!hasQualified) {
            this.showDialog(0);
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on each time this screen is created.
        wm.setWifiEnabled(true);

        listZones = findViewById(R.id.zoneLists);
        addNewZone = findViewById(R.id.addNewZone);
        termsInfo = findViewById(R.id.termsInfo);
        headerTitle = findViewById(R.id.headerTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        headerTitle.setTypeface(font);
        //Listener assignments on buttons
        listZones.setOnItemClickListener(myOnItemClickListener);
        addNewZone.setOnClickListener(addNewZoneButtonClicked);
        termsInfo.setOnClickListener(termsInfoButtonClicked);



        // The database is opened only around the read and closed right after. The delete in
        // onContextItemSelected opens and closes it the same way.
        zoneDB = new ZoneDB(context);
        zoneDB.open();
        zones = zoneDB.getAllZones();
        zoneDB.close();
        // With no zones, the creation screen starts (once the terms are agreed) and displayZones is
        // skipped, so the grid gets no adapter. This activity stays beneath the creation screen in
        // the back stack.
        if (zones.size() == 0) {
            //Not zones have been created thus far so automatically go to zone creation screen
            if (hasQualified) {
                Intent newIntent = new Intent(context, ZoneCreationActivity.class);
                context.startActivity(newIntent);
            }
        } else {
            for (Zone zone : zones) {
                System.out.println("SSS Zone =" + zone.toString());
            }
            //Have the zones be displayed
                displayZones();
        }
        // With the grid registered, a long press calls onCreateContextMenu. The resulting
        // AdapterContextMenuInfo carries the row id used for edit and delete.
        registerForContextMenu(listZones);

        /**
         * RecyclerView test -------------------------------------------------------------------------------
         */
        toolbar = findViewById(R.id.toolbar);
        tvEmptyView = findViewById(R.id.empty_view);

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider)));
        mDataSet = new ArrayList<>();

        // The empty view replaces the list when no zones are stored.
        if (zones.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }

        // The swipe list is built from the same zones list as the grid, in single-open swipe mode.
        SwipeRecyclerViewAdapter swipeRecyclerViewAdapter = new SwipeRecyclerViewAdapter(this, zones);
        swipeRecyclerViewAdapter.setMode(Attributes.Mode.Single);
        mRecyclerView.setAdapter(swipeRecyclerViewAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("RecyclerView", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        username = AppHelper.getCurrUser();
        // A failed user lookup is only printed, which leaves user null.
        try {
            user = AppHelper.getPool().getUser(username);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * RecyclerView test ends --------------------------------------------------------------------------
         */

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialog for any id: a non-cancelable page of legal text with Agree and
        // Disagree buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("LEGAL DISCLAIMER:");
        final WebView wv = new WebView(this);
        wv.loadUrl("https://zones-app.example/privacy-policy");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        // Loading each link in the same view and returning true keeps navigation inside the
        // dialog.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv.loadUrl(url);
                return true;
            }
        });

        builder.setView(wv)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = getSharedPreferences("terms", MODE_PRIVATE);
                        // With no zones, the creation screen opens once the terms are first agreed.
                        if (!settings.getBoolean("accepted", false) && zones.size() == 0)
                            startActivity(new Intent(context, ZoneCreationActivity.class));
                        SharedPreferences.Editor editor = settings.edit();
                        // commit writes synchronously, so the next onCreate reads "accepted" as
                        // true and skips the dialog.
                        editor.putBoolean("accepted", true);
                        editor.commit();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Disagree ends the whole process at once rather than just closing the
                        // dialog.
                        System.exit(0);
                    }
                });

        AlertDialog alert = builder.create();
        // The window is sized to 600 by 400 pixels before the custom layout replaces the content.
        alert.getWindow().setLayout(600,400);
        alert.setContentView(R.layout.web_dialog);
        return alert;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first avoids duplicate items when the menu is built again.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.context_zone_menu, menu);

        // Returns whether we have successfully handled the menu
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        // New zone needs no chosen zone, so it is handled as from the long-press menu.
        if (id == R.id.new_zone) {
            return onContextItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    private void displayZones() {
        // Gives the grid an adapter over zones. It runs only when at least one zone exists.
        zoneAdapter = new ZoneAdapter(this, zones);
        listZones.setAdapter(zoneAdapter);
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.context_zone_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info is null when this is reached from onOptionsItemSelected. Only new_zone arrives that
        // way, and that case never reads info.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.new_zone:
                Intent newIntent = new Intent(context, ZoneCreationActivity.class);
                //Pass in extras for zone id which is null currently
                newIntent.putExtra("Zone", (Serializable) null);
                context.startActivity(newIntent);
                return true;
            case R.id.edit_zone:
                System.out.println("SSS ZONE LIST EDIT");
                Intent newPage = new Intent(context, ZoneCreationActivity.class);
                // info.id, cast to int, is used as an index into zones, so the grid adapter's row
                // ids must equal list positions. For example, id 2 edits zones.get(2).
                newPage.putExtra("Zone", zones.get((int) info.id) );
                context.startActivity(newPage);
                return true;
            case R.id.delete_zone:
                Zone zone = zones.get((int) info.id);
                zoneDB.open();
                zoneDB.deleteZone(zone);
                zoneDB.close();
                //Remove the zone
                zones.remove((int) info.id);
                //Refresh the entire list
                Intent newPage1 = new Intent(context, ZonesActivity.class);
                // A fresh ZonesActivity reloads zones from the database, while this instance stays
                // below it in the back stack.
                context.startActivity(newPage1);

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the task is sent to the background rather than
        // revealing any screen left under it.
        moveTaskToBack(true);
    }

    public void cognitoTest(View view) {
        startActivity(new Intent(this, mqttTest2.class));
    }

    /**
     * Cognito and Facebook sign-out happen at once. LoginActivity opens, and this screen finishes,
     * only after the Google sign-out task completes.
     */
    public void logoutButtonOnClick(View view) {
        Log.d("SSSS", "logoutButtonOnClick: identiyt provider=" + AppHelper.getIdentityProvider());
        AuthenticatorKt.signOutCognito();
        LoginManager.getInstance().logOut();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient;
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Log.d("SSSS ","Preparing sign out");
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d("SSSS "," SIGN OUT onComplete: ");
                Intent intent = new Intent(ZonesActivity.this, LoginActivity.class );
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void onAuthenticatedAfterFetch() {

    }
}
