/*
 * Builds JSON payloads that register or remove a blind device on a remote fulfilment server, and
 * posts them through a Volley queue. A device can be sent as a single record, as a shade/light
 * pair, or as six channel records. Each public method fills one body and hands it to
 * sendToFillfulmentServer together with the create or delete endpoint. Both endpoints get the
 * lowercase identity provider name appended once, in the constructor. The send step attaches an
 * Authorization header taken from AppHelper and shows a dialog on the owning BlindActivity, chosen
 * by the server's "result" field or by a network error.
 */
package com.Dortetec;

import android.util.Log;

import com.Login.AppHelper;
import com.Dortetec.Device.Blind.BlindActivity;
import com.Dortetec.Device.Blind.DialogHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApiClient {


    /**
     * onResponse compares these values, case-sensitively, with the server's "result" string to
     * choose which confirmation dialog to show.
     */
    public static final String DEVICE_CREATATION_SUCCESSFUL="Added";
    public static final String DEVICE_DELETION_SUCCESSFUL="Deleted";
    /**
     * The idp query value is left empty here; the constructor appends the provider name.
     */
    private String endPointCreateDevices="https://smarthome-api.example/smarthome/create?idp=";
    private String endPointDeleteDevices="https://smarthome-api.example/smarthome/delete?idp=";

    private RequestQueue queue;
    private final String TAG = "SSSS "+this.getClass().getSimpleName();

    /**
     * These suffixes form channel IDs and the customData type, e.g. deviceId "B1" gives "B1_Shade"
     * and "B1_Light".
     */
    public static final String TYPE_SHADE="Shade";
    public static final String TYPE_LIGHT="Light";



    /**
     * Supplies the context for the request queue and hosts every dialog opened from the
     * asynchronous callbacks.
     */
    private BlindActivity blindActivity;

    public RestApiClient(BlindActivity blindActivity) {
        this.blindActivity=blindActivity;
        // Volley hands responses and errors back on the main thread, so the callbacks can open
        // dialogs directly.
        queue = Volley.newRequestQueue(blindActivity.getApplicationContext());

        //set different URL for different identity provider
        endPointCreateDevices = endPointCreateDevices +  AppHelper.getIdentityProvider().toString().toLowerCase();
        // getIdentityProvider() must be non-null here because toString() is called on it; e.g. a
        // provider whose toString() is "Cognito" produces "...idp=cognito".
        endPointDeleteDevices = endPointDeleteDevices +  AppHelper.getIdentityProvider().toString().toLowerCase();
    }



    /**
     * Removes one plain device. Here deviceId is sent as a string, not as the array used by the
     * multi-device deletes below.
     */
    public void deleteExistingDevice(String userId,String deviceId ) {

        JSONObject jsonBody = new JSONObject();


        try {


            jsonBody.put("userId", userId);
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("isMultiDevices", false);

            // The send sits inside the try, so if building the body throws, nothing is posted.
            sendToFillfulmentServer(jsonBody,endPointDeleteDevices);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    /**
     * Removes the six records that addMultiChannelDevicesToGoogleActions creates, e.g. deviceId
     * "B1" yields channel IDs B1_0 through B1_5.
     */
    public void deleteExistingDeviceMultiChannel(String userId,String deviceId ) {

        JSONObject jsonBody = new JSONObject();

        JSONObject device;
        JSONArray listOfDevices= new JSONArray();
        try {

              // The inclusive bound gives six entries (0 to 5), and this must match the count in
              // addMultiChannelDevicesToGoogleActions.
              for(int i=0;i<=5;i++){
                  device=new JSONObject();
                  device.put("channelID", deviceId + "_" + i);
                  listOfDevices.put(device);
              }

            jsonBody.put("userId", userId);
            // In this form the deviceId key carries an array of {channelID} objects instead of a
            // string.
            jsonBody.put("deviceId", listOfDevices);
            jsonBody.put("isMultiDevices", true);

            Log.d(TAG, "sendingPostRequest: "+jsonBody.toString());

            sendToFillfulmentServer(jsonBody,endPointDeleteDevices);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Removes the pair created by addNewDeviceToGoogleActions_w_Light, whose IDs are
     * deviceId_Shade and deviceId_Light.
     */
    public void deleteExistingDevice_w_Light(String userId,String deviceId ) {

        JSONObject jsonBody = new JSONObject();
        JSONObject device;
        JSONArray listOfDevices= new JSONArray();


        try {

            device=new JSONObject();
            device.put("channelID", deviceId + "_" + TYPE_SHADE);
            listOfDevices.put(device);

            device=new JSONObject();
            device.put("channelID", deviceId + "_" + TYPE_LIGHT);
            listOfDevices.put(device);

            jsonBody.put("userId", userId);
            jsonBody.put("deviceId", listOfDevices);
            jsonBody.put("isMultiDevices", true);

            sendToFillfulmentServer(jsonBody,endPointDeleteDevices);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers two records for one physical device. Both use channel 0 with isMultiChannel false
     * and differ only in the id suffix, the name and the customData type. Both are sent as AWNING
     * devices with the OpenClose trait.
     */
    public void addNewDeviceToGoogleActions_w_Light(String userId,String hubId,String blindNameShade,String blindNameLight,String deviceId,String conMac,String email ) {

        JSONObject jsonBody = new JSONObject();
        JSONObject jsonBodyDevice;
        JSONArray listOfDevices= new JSONArray();

        try {

            //add shade version to front end
            jsonBodyDevice = new JSONObject();
            jsonBodyDevice.put("id",deviceId+"_"+TYPE_SHADE);
            jsonBodyDevice.put("type","action.devices.types.AWNING");
            ArrayList traits=new ArrayList();
            traits.add("action.devices.traits.OpenClose");
            jsonBodyDevice.put("traits",new JSONArray(traits));
            jsonBodyDevice.put("name",blindNameShade);
            jsonBodyDevice.put("willReportState",true);

            JSONObject retObj=new JSONObject();
            retObj.put("on",true);
            retObj.put("online",true);
            // Every new record starts on, online and fully closed (openPercent 0).
            retObj.put("openPercent",0);

            jsonBodyDevice.put("states",retObj);

            retObj = new JSONObject();
            // customData keeps the unsuffixed deviceId together with the hub and conMac, so both
            // records point back to the same physical device.
            retObj.put("hub", hubId);
            retObj.put("deviceID",deviceId);
            retObj.put("conMac",conMac);
            retObj.put("channel",0);
            retObj.put("isMultiChannel",false);
            retObj.put("type",TYPE_SHADE);

            jsonBodyDevice.put("customData", retObj);

            listOfDevices.put(jsonBodyDevice);

              Log.d(TAG, "addMultiChannelDevicesToGoogleActions: Single Device="+jsonBodyDevice.toString());


            //add light version to front end
            jsonBodyDevice = new JSONObject();
            jsonBodyDevice.put("id",deviceId+"_"+TYPE_LIGHT);
            jsonBodyDevice.put("type","action.devices.types.AWNING");
            traits=new ArrayList();
            traits.add("action.devices.traits.OpenClose");
            jsonBodyDevice.put("traits",new JSONArray(traits));
            jsonBodyDevice.put("name",blindNameLight);
            jsonBodyDevice.put("willReportState",true);

            retObj=new JSONObject();
            retObj.put("on",true);
            retObj.put("online",true);
            retObj.put("openPercent",0);

            jsonBodyDevice.put("states",retObj);

            retObj = new JSONObject();
            retObj.put("hub", hubId);
            retObj.put("deviceID",deviceId);
            retObj.put("conMac",conMac);
            retObj.put("channel",0);
            retObj.put("isMultiChannel",false);
            retObj.put("type",TYPE_LIGHT);

            jsonBodyDevice.put("customData", retObj);

            listOfDevices.put(jsonBodyDevice);

            Log.d(TAG, "addMultiChannelDevicesToGoogleActions: Single Device="+jsonBodyDevice.toString());





            jsonBody.put("userId", userId);
            jsonBody.put("email_username", email);
            jsonBody.put("isMultiDevices", true);
            // data is an array of records here, whereas the single-device call sends one object.
            jsonBody.put("data", listOfDevices);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The send sits outside the try, so if a put throws, whatever was added to jsonBody up to
        // that point is still posted.
        sendToFillfulmentServer(jsonBody, endPointCreateDevices);
    }

    /**
     * Registers one record whose id is deviceId itself. It sends no email_username, customData
     * holds "other" in place of a type, and data is a single object with isMultiDevices false.
     */
    public void addNewDeviceToGoogleActions(String userId,String hubId,String blindName,String deviceId,String conMac ) {

        JSONObject jsonBody = new JSONObject();
        JSONObject jsonBodyDevice;

        try {

                jsonBodyDevice = new JSONObject();
                jsonBodyDevice.put("id",deviceId);
                jsonBodyDevice.put("type","action.devices.types.AWNING");
                ArrayList traits=new ArrayList();
                traits.add("action.devices.traits.OpenClose");
                jsonBodyDevice.put("traits",new JSONArray(traits));
                jsonBodyDevice.put("name",blindName);
                jsonBodyDevice.put("willReportState",true);

                JSONObject retObj=new JSONObject();
                retObj.put("on",true);
                retObj.put("online",true);
                retObj.put("openPercent",0);

                jsonBodyDevice.put("states",retObj);

                retObj = new JSONObject();
                retObj.put("hub", hubId);
                retObj.put("deviceID",deviceId);
                retObj.put("other","Notes");
                retObj.put("channel",0);
                retObj.put("isMultiChannel",false);
            retObj.put("conMac",conMac);
            jsonBodyDevice.put("customData", retObj);



            jsonBody.put("userId", userId);
            jsonBody.put("data", jsonBodyDevice);
            jsonBody.put("isMultiDevices", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToFillfulmentServer(jsonBody, endPointCreateDevices);
    }


    /**
     * Registers six records, one per channel. Channel 0 is named "All" and channels 1 to 5 take
     * blindName[0] to blindName[4]. With fewer than five names an ArrayIndexOutOfBoundsException
     * escapes, because only JSONException is caught.
     */
    public void addMultiChannelDevicesToGoogleActions(String userId,String hubId,String[] blindName,String deviceId,String conMac,String email) {

        JSONObject jsonBody = new JSONObject();
        JSONArray listOfDevices= new JSONArray();
        JSONObject jsonBodyDevice;

        try {

            for(int i=0;i<=5;i++){
                jsonBodyDevice = new JSONObject();
                jsonBodyDevice.put("id",deviceId+"_"+i);
                jsonBodyDevice.put("type","action.devices.types.AWNING");
                ArrayList traits=new ArrayList();
                traits.add("action.devices.traits.OpenClose");
                jsonBodyDevice.put("traits",new JSONArray(traits));

                // For example, i=3 gives id deviceId_3, name blindName[2] and channel 3.
                if(i==0)
                    jsonBodyDevice.put("name","All");
                else
                    jsonBodyDevice.put("name",blindName[i-1]);

                jsonBodyDevice.put("willReportState",true);

                JSONObject retObj=new JSONObject();
                retObj.put("on",true);
                retObj.put("online",true);
                retObj.put("openPercent",0);

                jsonBodyDevice.put("states",retObj);

                retObj = new JSONObject();
                retObj.put("hub", hubId);
                retObj.put("deviceID",deviceId);
                retObj.put("conMac",conMac);
                // The channel matches the loop index and the id suffix, which lets each record map
                // back to one channel of the shared hub device.
                retObj.put("channel",i);
                retObj.put("isMultiChannel",true);

                jsonBodyDevice.put("customData", retObj);

                
                listOfDevices.put(jsonBodyDevice);

                    Log.d(TAG, "addMultiChannelDevicesToGoogleActions: Single Device="+jsonBodyDevice.toString());

            }

            jsonBody.put("userId", userId);
            jsonBody.put("email_username", email);
            jsonBody.put("isMultiDevices", true);
            jsonBody.put("data", listOfDevices);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToFillfulmentServer(jsonBody, endPointCreateDevices);
    }

    /**
     * Queues an asynchronous POST and returns at once. The listeners below run later and only show
     * dialogs; nothing is returned to the caller.
     */
    private void sendToFillfulmentServer(JSONObject jsonBody, String endPointURL){

        Log.d(TAG, "sendingPostRequest: "+jsonBody.toString());


        JsonObjectRequest jsonOblect = new JsonObjectRequest (Request.Method.POST, endPointURL, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {





                        Log.d(TAG, "--------------------------\n");
                        Log.d(TAG, "onResponse: "+response.toString());

                        try {
                           // getString throws when "result" is missing, and the catch then skips
                           // every dialog. Any result other than the two constants also shows no
                           // dialog.
                           String result= response.getString("result");
                            Log.d(TAG, "onResponse: result="+result);

                            if(result.equals(DEVICE_CREATATION_SUCCESSFUL)){
                                new DialogHandler(blindActivity).displayConfirmation("Google Assistant Enabled","Please head to Google assistant setting page for account linking.");
                            }
                            else if(result.equals(DEVICE_DELETION_SUCCESSFUL)){
                                new DialogHandler(blindActivity).displayConfirmation("Google Assistant Disabled","This device has been removed from Google Assistant.");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"######\nonErrorResponse: "+error.toString());
                // Each transport or HTTP error shows the error text along with a prompt to log out
                // and retry.
                new DialogHandler(blindActivity).displayConfirmation("Something went wrong",error.toString()+"\n\nPlease log out and then try again");

            }


        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap();
                String token= AppHelper.getAccessTokenString();

                AppHelper.SignInIdentityProvider idp=AppHelper.getIdentityProvider();
                // A Cognito or unknown (null) provider gets "Bearer <token>", while any other
                // provider gets the raw token.
                if(idp==null||idp==AppHelper.SignInIdentityProvider.Cognito)
                    params.put("Authorization", "Bearer "+token);
                else
                    params.put("Authorization", token);


                return params;
            }

        };

        // Adding the request starts network processing in the background. Requests from different
        // calls share this one queue.
        queue.add(jsonOblect);




    }


}
