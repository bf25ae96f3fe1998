package com.Dortetec;

import static com.Dortetec.CloudScreensTest.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import com.Dortetec.Device.Blind.BlindActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Rules the cloud screens rest on: the hub documents and GrillNumber, the Google Assistant bodies and Authorization. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {
    @Before
    public void setUp() throws Exception {
        // Only the server and Android bindings are set up here; unlike CloudScreensTest, no user
        // is signed in, so each test picks its own identity.
        host();
    }

    @After
    public void tearDown() {
        // Stopping the server here keeps requests and hub states from leaking into the next test,
        // since host() resets them.
        StandInServer.stop();
    }

    /**
     * IoTHandler (multi-channel): with no dot chosen the document selects no channel and carries the CID after the
     * hub's; "all" is channel 6, a reset and five channel presses, with the next CID. GrillNumber: characters 5-10 of the hub.
     */
    @Test
    public void hubDocumentsChannelStepsCidAndGrillNumber() throws Exception {
        signIn();
        Zone zone = zone(DETROIT);
        addDevice(zone, "BND-M1234", BLIND_ADDRESS);
        addDevice(zone, "HUB-G654321XY", "AA:BB:CC:DD:EE:02");
        // The hub document starts at CID 7, so the first press must write 8 and the second 9, one
        // more per publish.
        Map<String, Object> hub = new LinkedHashMap<>(Map.of("CID", "7"));
        // The key takes characters 5-10 of "HUB-G654321XY", which are "654321". The hubID written
        // later keeps everything after the G, giving "654321XY".
        StandInServer.hubStates().put("WiFi_HUB-G_654321", hub);
        BlindActivity blind = openFirstDevice(zone);

        blind.findViewById(R.id.bBlindUpButton).performClick();
        waitFor(() -> "UP".equals(hub.get("state")));
        Map<?, ?> list = (Map<?, ?>) hub.get("CMD_LST");
        // Channel -1 means no dot was tapped before Up.
        assertEquals("8 -1 654321XY", hub.get("CID") + " " + list.get("channel") + " " + list.get("hubID"));
        assertEquals("[CONAABBCCDDEE01, 21, 20, NAME?, RESET]", steps(list).toString());

        blind.findViewById(R.id.imgChannel6).performClick();
        blind.findViewById(R.id.bBlindDownButton).performClick();
        waitFor(() -> "DOWN".equals(hub.get("state")));
        list = (Map<?, ?>) hub.get("CMD_LST");
        assertEquals("9 6", hub.get("CID") + " " + list.get("channel"));
        // After the 70/71 pair come the five 51/50 presses for channel 6, then the 41/40 pair in
        // place of Up's 21/20.
        assertEquals("[CONAABBCCDDEE01, 70, 71, 51, 50, 51, 50, 51, 50, 51, 50, 51, 50, 41, 40, NAME?, RESET]",
                steps(list).toString());
        // Each state-API request, including the hub query made when the screen opened, must name
        // the hub by this GrillNumber. If there is no such request, the loop checks nothing.
        for (StandInServer.Received r : StandInServer.requests())
            if (r.host().equals("iot-state-api.example")) assertEquals("GrillNumber=WiFi_HUB-G_654321", r.query());
    }

    /** RestApiClient: a Google user's BND-A blind is added as Shade and Light, with the raw id token. */
    @Test
    public void googleUserAddsShadeAndLightWithRawToken() throws Exception {
        // A three-part id token whose middle part is base64url JSON, from which sub and email are
        // expected in the body below.
        String token = "h." + Base64.getUrlEncoder().encodeToString(
                "{\"sub\":\"g-sub-1\",\"email\":\"gina@users.example\"}".getBytes(StandardCharsets.UTF_8)) + ".s";
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The extras carry the same token that the Authorization check expects unchanged, with no
        // Bearer prefix.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", "g1")
                .putExtra("email", "gina@users.example").putExtra("idToken", token));
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-A1234", true));
        JSONObject body = assistant(blind, AlertDialog.BUTTON_POSITIVE, "idp=google", token);
        assertEquals("g-sub-1 gina@users.example true",
                body.get("userId") + " " + body.get("email_username") + " " + body.get("isMultiDevices"));
        // A BND-A blind yields two entries, suffixed _Shade and _Light. Both use hub 123456 from
        // HUB-G123456 and the blind address with colons dropped after CON.
        assertEquals("[BND-A1234_Shade Shade 123456 CONAABBCCDDEE01, BND-A1234_Light Light 123456 CONAABBCCDDEE01]",
                devices(body.getJSONArray("data"), "type", "hub", "conMac"));
        body = assistant(blind, AlertDialog.BUTTON_NEGATIVE, "idp=google", token);
        assertEquals("[{\"channelID\":\"BND-A1234_Shade\"},{\"channelID\":\"BND-A1234_Light\"}]", body.get("deviceId").toString());
    }

    /** RestApiClient: a user pool user's multi-channel blind is added as "All" and channels 1-5, with a Bearer token. */
    @Test
    public void userPoolMultiChannelAddsSixWithBearer() throws Exception {
        signIn();
        BlindActivity blind = openFirstDevice(zoneWithBlind(DETROIT, "BND-L1234", true));
        // The state API received the bare user pool token; the Assistant request must carry it
        // with a Bearer prefix.
        String bearer = "Bearer " + StandInServer.requests().stream()
                .filter(r -> r.host().equals("iot-state-api.example")).findFirst().get().header("Authorization");
        JSONObject body = assistant(blind, AlertDialog.BUTTON_POSITIVE, "idp=cognito", bearer);
        assertEquals("ann true", body.get("email_username") + " " + body.get("isMultiDevices"));
        // Channel 0 stands for the whole blind, so six entries are sent, for channels 0 to 5.
        assertEquals("[BND-L1234_0 0 true, BND-L1234_1 1 true, BND-L1234_2 2 true, BND-L1234_3 3 true,"
                + " BND-L1234_4 4 true, BND-L1234_5 5 true]", devices(body.getJSONArray("data"), "channel", "isMultiChannel"));
        assertEquals("All", body.getJSONArray("data").getJSONObject(0).get("name"));
        assertEquals(6, assistant(blind, AlertDialog.BUTTON_NEGATIVE, "idp=cognito", bearer).getJSONArray("deviceId").length());
    }

    /** Presses Enable or Disable in the Google Assist dialog and returns the body sent, checking query and header. */
    private static JSONObject assistant(BlindActivity blind, int button, String query, String authorization) throws Exception {
        // Counting requests first limits the search to those caused by this press.
        int before = StandInServer.requests().size();
        blind.googleAssistOnClick(null);
        clickDialog(button);
        waitFor(() -> dialogTitle().startsWith("Google Assistant"));
        StandInServer.Received sent = StandInServer.requests().subList(before, StandInServer.requests().size()).stream()
                .filter(r -> r.host().equals("smarthome-api.example")).findFirst().get();
        assertEquals(query + " " + authorization, sent.query() + " " + sent.header("Authorization"));
        return new JSONObject(sent.body());
    }

    /** Each device's id followed by the named customData fields. */
    private static String devices(JSONArray data, String... fields) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Each output entry is the device id followed by the requested customData values,
            // separated by spaces. An empty data array gives "[]".
            StringBuilder s = new StringBuilder(data.getJSONObject(i).getString("id"));
            for (String f : fields) s.append(' ').append(data.getJSONObject(i).getJSONObject("customData").get(f));
            out.add(s.toString());
        }
        return out.toString();
    }
}
