/*
 * Models a motorised blind remote reached over BLE, along with its schedule and server commands.
 * The constructor decides from the device name whether the channel is inverted, then fills in the
 * press and release PIO command strings. buildCmdJson and getScheduleCommand wrap those strings or
 * direction labels in JSON. BLE actions run as small step machines: deviceViewAsyncTask stores the
 * context, worker and result listener, then calls onBleTaskStepComplete with step 0, which
 * dispatches on the task index. Step 0 queues commands on the worker with this Blind as step
 * listener, and step 1 reports to the result listener, so deviceViewAsyncTask must run before any
 * step method.
 */
package com.Dortetec.Device.Blind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CONFIG;
import com.Dortetec.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.Dortetec.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.Dortetec.Device.DataGson.BlindCmdGson;
import com.Dortetec.Device.DataGson.SchBlindGson;
import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Dortetec.Zone;
import com.Dortetec.ZoneContentsActivity;
import com.obvatix.Dansons;
import com.google.gson.Gson;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstrDoer;
import com.torvoto.commands.BleInstructions;

import java.util.ArrayList;
import java.util.HashMap;

public class Blind extends Device implements BleTaskStepCompleteListener{

    public static String TAG = "Blind";
    //Class variable to check if this channel type within the bulb is supposed to be inverted by DEFAULT
    private static HashMap<String, Boolean> channelTypesInvert = new HashMap<>();

    static {
        // Keys are regexes matched against the whole name: "BEC-T3" is inverted, while "BEC-U3"
        // falls to the false default.
        channelTypesInvert.put("BEC-[T](.*)", true);
    }

    /**
     * Identifier kept next to the Device state; it is read and written only through getId and
     * setId.
     */
    private int id;

    public Blind(int id, Device device) {
        super(device);
        this.id = id;
        // Runs after super(device) so getName is available; the inversion flag must be set before
        // init_BleCommand, which picks the command layout from it.
        isInverted = Blind.decideChannelInvertedByName(getName());
        init_BleCommand(isInverted);
    }

    /**
     * Based on the name of the device/channel, decided if it should be tye inverted child
     * @param name of the device
     * @return true if this channel is already known to be inverted
     */
    public static boolean decideChannelInvertedByName(String name){
        //Iterate through all the keys
        for(String key: channelTypesInvert.keySet() ){
            // A null name throws here; a name that matches no key returns false.
            if(name.matches(key)) {
                return channelTypesInvert.get(key);
            }
        }
        return false;   //Return the default
    }

    /**
     * Direction labels used as action values in buildCmdJson and as schedule commands produced by
     * getScheduleCommand.
     */
    public static final String UP = "Up";
    public static final String DOWN = "Down";

    public static final String STOP = "STOP";

    //common
    public String UP_BUTTON_UP = null;      //Command of the upper button being released
    public String UP_BUTTON_DOWN = null;       //Command of the upper button being down
    /**
     * These stay null until init_BleCommand runs; the light pair is set only for names whose
     * prefix before the first hyphen is BND.
     */
    public String STOP_BUTTON_UP = null;
    public String STOP_BUTTON_DOWN = null;
    public String DOWN_BUTTON_UP = null;
    public String DOWN_BUTTON_DOWN = null;
    public String LIGHT_BUTTON_UP = null;
    public String LIGHT_BUTTON_DOWN = null;
    /**
     * Set once by the constructor from the name and passed to init_BleCommand.
     */
    private boolean isInverted;

    //BleTask
    public static final String TASK_IDX_UP = "UP";   //Task of raising the blind
    public static final String TASK_IDX_DOWN ="DOWN"; //Task of lowering the blind
    public static final String TASK_IDX_STOP ="STOP"; //Task of stopping the blind
    public static final String TASK_IDX_LIGHT ="LIGHT"; //Task of pressing and releasing the light button
    public static final String TASK_IDX_LIGHT_DOWN="LIGHT_DOWN"; //Task of pressing the light button
    public static final String TASK_IDX_LIGHT_UP ="LIGHT_UP"; //Task of releasing the light button
    public static final String TASK_IDX_INSIDETEMPCHECK="Task_InsideTempCheck"; //Task of receiving the inside temp;
    /**
     * Labels shown on schedule switches; getTaskIdxFromScheduleText maps CLOSE to DOWN and OPEN to
     * UP.
     */
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_DOWN = "CLOSE";
    public static final String TASK_IDX_SHOW_IN_SCHEDULE_UP = "OPEN";
    public static final int BATTERY_CRITICAL_LEVEL = 60;

    /**
     * Convert the schedule text to its task index
     * @param task_idx_on_switch getTaskIdxFromScheduleText(text)
     * @return for example: getTaskIdxFromScheduleText("OPEN") -> "UP"
     */
    public static String getTaskIdxFromScheduleText(String task_idx_on_switch) {
        // A null argument throws NullPointerException in the string switch; unknown labels are
        // logged and give an empty string.
        switch (task_idx_on_switch) {
            //Schedule switch lable are open and close

            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
                return Blind.TASK_IDX_DOWN;
            case TASK_IDX_SHOW_IN_SCHEDULE_UP:
                return Blind.TASK_IDX_UP;
            default:
                Log.e(TAG, "getTaskIdxFromScheduleText: " + task_idx_on_switch );
                return "";
        }

    }

    @Override
    public HashMap<String, String> commandToPostParas(String para_action) {
        HashMap<String, String> paras = new HashMap<>();
        // The map holds a fixed CMDS.JSON value under n, the rewritten device name under d, and
        // the command JSON for the action under c.
        paras.put("n", "CMDS.JSON");
        // "BEC-" is replaced by "BC1" with the rest kept, so "BEC-T3" becomes "BC1T3"; names
        // without "BEC-", such as "BND-2", pass through unchanged.
        paras.put("d", this.getName().replaceAll("BEC-(.*)", "BC1$1"));
        paras.put("c", buildCmdJson(para_action));
        return paras;
    }

    @Override
    public String getScheduleDeviceName() {
        // Uses the same name rewrite as the d parameter of commandToPostParas.
        return this.getName().replaceAll("BEC-(.*)", "BC1$1");
    }


    public String buildCmdJson(String para_action) {
        Log.e(TAG, "buildCmdJson: check CONFIG UUID: " + CONFIG.MOBILE_INFO.UUID );
        // The command header carries the mobile UUID, the device name, the JSON type derived from
        // the name, and two fixed values.
        BlindCmdGson blind_cmd = new BlindCmdGson(CONFIG.MOBILE_INFO.UUID, this.getName(), Device.decideJsonTypeByName(this.getName()), "Becker", 1);

        // Only "Up" and "Down" (or the Down press's task index "DOWN") fill in a command. Any other
        // action serialises the command without setCommand or list entries.
        switch (para_action) {
            case "Up":
                // Each entry pairs a time offset, a PIO command and its expected reply: for a
                // non-inverted BEC blind, the press AT+PIO21 at 0.0 expects OK+PIO2:1 and the
                // release AT+PIO20 at 0.5 expects OK+PIO2:0.
                blind_cmd.setCommand(1, "Up", 2).appendCmdList(0.0,this.UP_BUTTON_DOWN, produceRplBasedCmd(this.UP_BUTTON_DOWN)).appendCmdList(0.5,this.UP_BUTTON_UP, produceRplBasedCmd(this.UP_BUTTON_UP));
                break;
            case "Down":
            // The label "Down" and the task index "DOWN" both build the same press-then-release
            // pair.
            case TASK_IDX_DOWN:
                blind_cmd.setCommand(1, "Down", 2).appendCmdList(0.0,this.DOWN_BUTTON_DOWN, produceRplBasedCmd(this.DOWN_BUTTON_DOWN)).appendCmdList(0.5,this.DOWN_BUTTON_UP, produceRplBasedCmd(this.DOWN_BUTTON_UP));
                break;
        }
        // convert Gson object to Json String
        Gson gson = new Gson();
        Log.d(TAG, "buildCmdJson : " + gson.toJson(blind_cmd));
        return gson.toJson(blind_cmd);
    }

    /**
     * A ble command such as AT+PIOB0 is converted to its expected reply OK+PIOB:0.
     * Only commands of the form AT+PIO[B/A/2-9][0/1] are converted.
     * @param original_cmd
     * @return the expected reply, or "regex error" if the command does not match
     */
    private String produceRplBasedCmd(String original_cmd) {
        //Regex to check if it was in the form AT+PIO[B/A/2-9][0/1]
        if(original_cmd.matches("AT\\+PIO([BA2-9])([01])")) {
            // Only channels B, A and 2 to 9 with state 0 or 1 are converted: AT+PIOA1 gives
            // OK+PIOA:1, while AT+PIO10 returns "regex error"; a null command throws.
            String converted_cmd = original_cmd.replaceAll("AT\\+PIO([BA2-9])([01])","OK+PIO$1:$2");  //Replace the instances
            Log.d(TAG,"produceRplBasedCmd :Regex :"+ original_cmd);
            return converted_cmd;

        }else{
            return "regex error";
        }
    }

    /**
     * Overridden to customise the blind template
     * @param context
     * @param view
     */
    @Override
    public void showInAdapter(Context context, View view){
        // Applies the base layout first, then hides the focus indicator, info icon and value
        // fields, leaving the device icon and the text labels for a blind row.
        super.showInAdapter(context, view);
        //Initiate view resources
        LinearLayout template = view.findViewById(R.id.template);

        TextView degree = view.findViewById(R.id.degree);
        TextView value = view.findViewById(R.id.value);
        TextView degree_marker = view.findViewById(R.id.type);
        TextView tv_des = view.findViewById(R.id.description);
        ImageView ig_info = view.findViewById(R.id.info_list);
        ImageView device_icon = view.findViewById(R.id.deviceType);
        ImageView ig_foucuse = view.findViewById(R.id.indicator);
        ImageView ig_battery = view.findViewById(R.id.img_battery_level);

        //Show the view
        device_icon.setVisibility(View.VISIBLE);
        ig_foucuse.setVisibility(View.INVISIBLE);
        ig_info.setVisibility(View.INVISIBLE);
        degree.setVisibility(View.INVISIBLE);
        value.setVisibility(View.INVISIBLE);

        //Set font

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        // The regular font is loaded from the assets folder on every call and applied to the type
        // and description labels.
        degree_marker.setTypeface(tf);
        tv_des.setTypeface(tf);

        //Round corner
        GradientDrawable gd = new GradientDrawable();
        // A black background with 12-pixel rounded corners replaces the template's background each
        // time the row is shown.
        gd.setCornerRadius(12.0F);
        gd.setColor(context.getResources().getColor(R.color.Black));
        LinearLayout cx = view.findViewById(R.id.template);
        cx.setBackground(gd);



    }

    /**
     * Got to the device activity
     * @param context
     * @param activity contains startActivity function (ZoneContentActivity)
     * @param zone the zone the device belongs to
     */
    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity activity,Zone zone) {
        Intent toBlindActivity = null;
        // Any name containing "BND-" opens BlindActivity; every other blind, BEC names included,
        // opens the other activity.
        if(this.getName().contains("BND-")) {
            toBlindActivity = new Intent(context, BlindActivity.class);
        }
        else{
            toBlindActivity = new Intent(context, Dansons.class);
        }

        // The extra carries a plain Device built from this blind, not the Blind subclass itself.
        toBlindActivity.putExtra("Device", new Device(this)); //pass the device (Device)
        toBlindActivity.putExtra("Zone", zone); //pass the zone (Zone)
        activity.startActivity(toBlindActivity);
    }

    @Override
    public ArrayList<String> getAvailScheduleOptions() {
        // OPEN comes before CLOSE in the offered list; both labels are accepted by
        // getTaskIdxFromScheduleText and getScheduleCommand.
        ArrayList<String> options = new ArrayList<>();
        options.add(Blind.TASK_IDX_SHOW_IN_SCHEDULE_UP);
        options.add(Blind.TASK_IDX_SHOWN_IN_SCHEDULE_DOWN);

        return options;

    }

    /**
     * When schedule is set for CLOSE, or OPEN
     * @param task_idx
     * @return
     */
    @Override
    public String getScheduleCommand(String task_idx) {
        String cmd;
        // Task indices pass through unchanged while switch labels map to direction words: "UP"
        // stays "UP", "OPEN" gives "Up" and "CLOSE" gives "Down".
        switch (task_idx) {
            case Blind.TASK_IDX_UP:
                cmd = Blind.TASK_IDX_UP;
                break;
            case Blind.TASK_IDX_DOWN:
                cmd = Blind.TASK_IDX_DOWN;
                break;
            case Blind.TASK_IDX_SHOW_IN_SCHEDULE_UP:
                cmd = Blind.UP;
                break;
            case Blind.TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
                cmd = Blind.DOWN;
                break;
            default:
                // An unknown index is logged but is still serialised, with this placeholder as the
                // command.
                cmd ="unrecognized command";
                Log.e(TAG, "getScheduleCommand: wrong task index please check code");
                break;
        }
        // The JSON holds the type derived from the name, this device's channel and the chosen
        // command.
        SchBlindGson blind_sch = new SchBlindGson(
                Device.decideJsonTypeByName(this.getName()),
                this.getChannel(),
                cmd
        );
        Gson gson = new Gson();
        return gson.toJson(blind_sch);

    }

    public void init_BleCommand(Boolean inverted){

        // Three non-inverted layouts are keyed by the name; inverted channels use PIO B, A and 9
        // instead of digits.
        if(!inverted) {
                // Takes the prefix before the first hyphen, so "BND-X2" gives "BND"; a name with
                // no hyphen is used whole.
                String device_name = this.getName().split("-")[0];
                Log.d("test", device_name);
            if(device_name.equals("BND")){
                //check number of channels

                if(this.getName().contains("BND-X")){
                    UP_BUTTON_UP ="AT+PIO20";
                    UP_BUTTON_DOWN ="AT+PIO21";

                    STOP_BUTTON_UP ="AT+PIO41";
                    STOP_BUTTON_DOWN ="AT+PIO40";

                    DOWN_BUTTON_UP ="AT+PIO51";
                    DOWN_BUTTON_DOWN="AT+PIO50";

                    LIGHT_BUTTON_UP ="AT+PIO30";
                    LIGHT_BUTTON_DOWN ="AT+PIO31";
                }
                else {
                    // Other BND names put up on PIO 2, stop on 3, down on 4 and light on 5, all
                    // pressing with state 0 and releasing with state 1.
                    UP_BUTTON_UP = "AT+PIO21";
                    UP_BUTTON_DOWN = "AT+PIO20";


                    STOP_BUTTON_UP = "AT+PIO31";
                    STOP_BUTTON_DOWN = "AT+PIO30";

                    DOWN_BUTTON_UP = "AT+PIO41";
                    DOWN_BUTTON_DOWN = "AT+PIO40";

                    LIGHT_BUTTON_UP = "AT+PIO51";
                    LIGHT_BUTTON_DOWN = "AT+PIO50";
                }
            }

            else {
                // Non-BND names press with state 1 and release with state 0 on PIO 2, 3 and 4; the
                // light commands stay null in this layout.
                UP_BUTTON_UP = "AT+PIO20";
                UP_BUTTON_DOWN = "AT+PIO21";


                STOP_BUTTON_UP = "AT+PIO30";
                STOP_BUTTON_DOWN = "AT+PIO31";

                DOWN_BUTTON_UP = "AT+PIO40";
                DOWN_BUTTON_DOWN = "AT+PIO41";
            }
        }
        //Inverted channel
        else {
            // Inverted channels press with 1 and release with 0 on PIO B for up, A for stop and 9
            // for down; the light commands stay null.
            UP_BUTTON_UP = "AT+PIOB0";
            UP_BUTTON_DOWN = "AT+PIOB1";


            STOP_BUTTON_UP = "AT+PIOA0";
            STOP_BUTTON_DOWN = "AT+PIOA1";

            DOWN_BUTTON_UP = "AT+PIO90";
            DOWN_BUTTON_DOWN = "AT+PIO91";

        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Step listener handed to the worker; because it is this Blind, step callbacks come back into
     * onBleTaskStepComplete.
     */
    BleTaskStepCompleteListener bleTaskStepCompleteListener = this;
    @Override
    public void deviceViewAsyncTask(Context context, BleInstrDoer worker, BleAsyncTaskCompleteListener listener, String task_idx) {
        // Stores the context, worker and result listener in inherited fields that every step
        // method reads, then starts the task at step 0.
        this.mContext = context;
        this.bleInstrDoer = worker;
        this.bleAsyncTaskCompleteListener = listener;
        onBleTaskStepComplete(task_idx,0, null);
    }


    @Override
    public void onBleTaskStepComplete(String task_idx, int step_count, ArrayList<String> response) {
        // The superclass handles every step first, before the task-specific dispatch below.
        super.onBleTaskStepComplete(task_idx, step_count,response);
        Log.d(TAG, "onBleTaskStepComplete : "+ task_idx + ";"+ step_count +" ;");
        switch (task_idx) {
            case TASK_IDX_UP:    //Task of raising the blind
                BleUPTaskSteps(step_count, response);
                break;
            case TASK_IDX_DOWN:   //Task of lowering the blind
                BleDOWNTaskSteps(step_count, response);
                break;
            case TASK_IDX_STOP:   //Task of stopping the blind
                BleSTOPTaskSteps(step_count, response);
                break;
            case TASK_IDX_LIGHT:  //Task of pressing and releasing the light button
                BleLightTaskSteps(step_count, response);
                break;
            case TASK_IDX_LIGHT_DOWN:   //Task of pressing the light button
                BleLightDownTaskSteps(step_count, response);
                break;
            case TASK_IDX_INSIDETEMPCHECK:   //check inside temperature
                bleInsideTempCheckSteps(step_count, response);
                break;
            // Battery checks are matched by this literal index and left to the inherited step
            // handler.
            case "Task_BattCheck":   //check battery level
                super.bleBattCheckSteps(step_count, response);
                break;
            case TASK_IDX_LIGHT_UP:   //Task of releasing the light button
                BleLightUpTaskSteps(step_count, response);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: "+task_idx);
                // An unknown index reports failure at once, with no BLE command sent.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, task_idx);
                break;
        }
    }
    public void BleLightTaskSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();
        switch (step_count) {
            case 0:
                // Press and release are queued in one step; the press carries the shared
                // BETW_DOWN_UP interval and the release a fixed 250, the same pattern used by up,
                // stop and down.
                bleCommands.add(new BleCommand(LIGHT_BUTTON_DOWN,BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(LIGHT_BUTTON_UP,250L));
                // The worker gets this Blind as step listener, plus the task index and current
                // step, so a later callback with step 1 reaches the completion branch.
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_LIGHT, step_count);
                break;

            case 1:
                // Reports success without inspecting the replies.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_LIGHT);
                break;

            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: "+step_count);
        }
    }

    public void BleLightDownTaskSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();
        switch (step_count) {
            case 0:
                // Sends only the press, so the light button stays pressed until a LIGHT_UP task
                // releases it.
                bleCommands.add(new BleCommand(LIGHT_BUTTON_DOWN,BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_LIGHT, step_count);
                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_UP);
                break;

            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: "+step_count);
        }
    }
    public void BleLightUpTaskSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();
        switch (step_count) {
            case 0:
                // Sends only the release, paired with 500 rather than the 250 used by the combined
                // tasks.
                bleCommands.add(new BleCommand(LIGHT_BUTTON_UP,500L));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_LIGHT, step_count);
                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_UP);
                break;

            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: "+step_count);
        }
    }

    public void bleInsideTempCheckSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();

        switch (step_count) {
            case 0:
                // AT+TEMP? is queried once with the BETW_QUERY interval; its reply is expected in
                // the response list for step 1.
                bleCommands.add(new BleCommand("AT+TEMP?",BleInstructions.INTERVAL.BETW_QUERY));
                bleInstrDoer.bleCommandListApplyStep(
                        bleCommands, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK, step_count);
                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_INSIDETEMPCHECK);
                // A null response shows a toast; otherwise the first reply is parsed and passed to
                // BlindActivity's static setter, so the list must hold at least one entry.
                if(response == null) {
                    Toast.makeText(mContext, "Failed to read Blind  remote Inside Temperature values.", Toast.LENGTH_SHORT).show();
                }
                else{
                    BlindActivity.setInsideTemp(BleInstructions.extractInsideTempValue(response.get(0)));
                }

                break;
            default:
                Log.e(TAG, "bleBattCheckSteps illegal step:"+step_count );
        }
    }

    public void BleUPTaskSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();
        switch (step_count) {
            case 0:
                // UP_BUTTON_DOWN presses and UP_BUTTON_UP releases; their strings depend on the
                // layout that init_BleCommand chose.
                bleCommands.add(new BleCommand(UP_BUTTON_DOWN,BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(UP_BUTTON_UP,250L));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_UP, step_count);
                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_UP);
                break;

            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: "+step_count);
        }
    }

    public void BleSTOPTaskSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();
        switch (step_count) {
            case 0:
                // Follows the same press-then-release pattern as up, using the stop pair.
                bleCommands.add(new BleCommand(STOP_BUTTON_DOWN,BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(STOP_BUTTON_UP,250L));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_STOP, step_count);
                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_STOP);
                break;

            default:
                Log.e(TAG, "BleSTOPTaskSteps: illegal step: "+step_count);
        }
    }

    public void BleDOWNTaskSteps(int step_count, ArrayList<String> response) {
        ArrayList<BleCommand> bleCommands = new ArrayList<>();
        switch (step_count) {
            case 0:
                // Follows the same press-then-release pattern with the down pair; buildCmdJson
                // sends this pair with time offsets and expected replies instead.
                bleCommands.add(new BleCommand(DOWN_BUTTON_DOWN,BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(DOWN_BUTTON_UP,250L));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_DOWN, step_count);
                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_DOWN);
                break;

            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: "+step_count);
        }
    }

}
