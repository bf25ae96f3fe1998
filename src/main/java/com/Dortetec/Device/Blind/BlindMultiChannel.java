/*
 * Models a multi-channel blind remote that is driven over BLE with AT+PIO pin commands, and also
 * by JSON commands for schedules and posts. The constructor calls init_BleCommand, which chooses
 * the pin command strings from the device name. Task handlers then queue press-and-release pairs
 * into the shared bleCommands list, sometimes preceded by a channel-selection sequence built from
 * the static channel_arr, and pass the list to bleInstrDoer. onBleTaskStepComplete re-enters each
 * handler: in the button handlers, step 0 sends and step 1 reports completion and clears the list.
 * Channel-button tasks only rebuild the list, so the next UP, DOWN, STOP or LIGHT step 0 sends
 * that selection ahead of its own press.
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
import com.Dortetec.Device.DataGson.BlindCmdGson;
import com.Dortetec.Device.DataGson.SchBlindGson;
import com.Dortetec.Device.Device;
import com.Dortetec.R;
import com.Dortetec.Zone;
import com.Dortetec.ZoneContentsActivity;
import com.google.gson.Gson;
import com.torvoto.commands.BleCommand;
import com.torvoto.commands.BleInstructions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BlindMultiChannel extends Device {
    /**
     * Task index keys that onBleTaskStepComplete switches on. OPEN and CLOSE are the
     * schedule-facing aliases that getScheduleCommand maps to the same Up and Down commands as UP
     * and DOWN.
     */
    public static final String TASK_IDX_CHANNEL_BTN1 = "CHANNELBTN1";
    public static final String TASK_IDX_CHANNEL_BTN2 = "CHANNELBTN2";
    public static final String TASK_IDX_CHANNEL_BTN3 = "CHANNELBTN3";
    public static final String TASK_IDX_CHANNEL_BTN4 = "CHANNELBTN4";
    public static final String TASK_IDX_CHANNEL_BTN5 = "CHANNELBTN5";
    public static final String TASK_IDX_CHANNEL_LONG_BTN1 = "CHANNELLONGBTN1";
    public static final String TASK_IDX_CHANNEL_BTN_ALL = "CHANNELBTNALL";
    public static final String TASK_IDX_CHANNEL_CUSTOM_BTN = "CHANNELCUSBTN";
    public static final String TASK_IDX_UP = "UP";
    public static final String TASK_IDX_STOP = "STOP";
    public static final String TASK_IDX_DOWN = "DOWN";
    public static final String TASK_IDX_LIGHT = "LIGHT";
    public static final String TASK_IDX_SHOW_IN_SCHEDULE_UP = "OPEN";
    public static final String TASK_IDX_SHOWN_IN_SCHEDULE_DOWN = "CLOSE";
    public static final String TASK_IDX_INSIDETEMPCHECK = "Task_InsideTempCheck";
    /**
     * Pin command strings set by init_BleCommand. Each sequence sends the *_DOWN string first and
     * the *_UP string second, so together they form one button press and release.
     */
    public String UP_BUTTON_UP;
    public String UP_BUTTON_DOWN;
    public String STOP_BUTTON_UP;
    public String STOP_BUTTON_DOWN;
    public String DOWN_BUTTON_UP;
    public String DOWN_BUTTON_DOWN;
    public String LIGHT_BUTTON_UP;
    public String LIGHT_BUTTON_DOWN;
    public String CHANNEL_BUTTON_UP;
    public String CHANNEL_BUTTON_DOWN;
    public String CHANNEL_RESET_BUTTON_UP;
    public String CHANNEL_RESET_BUTTON_DOWN;
    /**
     * Static, so every instance shares one selection list. BleChannelCusBtnTaskSteps sorts it in
     * place.
     */
    public static final List<String> channel_arr = new ArrayList<String>();

    private static final String TAG = "BlindMultiChannel";
    /**
     * Shared command queue. It keeps growing until a step-1 handler or a channel builder clears
     * it, which lets a channel sequence queued by one task be sent by the next button task.
     */
    ArrayList<BleCommand> bleCommands = new ArrayList<BleCommand>();
    public static final String CHANNELBTN1 = "ChannelBtn1";
    public static final String CHANNELBTN2 = "ChannelBtn2";
    public static final String CHANNELBTN3 = "ChannelBtn3";
    public static final String CHANNELBTN4 = "ChannelBtn4";
    public static final String CHANNELBTN5 = "ChannelBtn5";
    public static final String CHANNELBTNALL = "ChannelBtnAll";
    /**
     * Only UP and DOWN are matched by buildCmdJson; any other command string leaves the command
     * unset in the JSON.
     */
    public static final String UP = "Up";
    public static final String STOP = "STOP";
    public static final String DOWN = "Down";

    private int id;
    private boolean isSignalFlashing;
    private boolean isInvertedADCValue;
    private boolean isInvertedButton;
    private int channel_num;

    /**
     * At this point isInvertedButton and channel_num still hold their Java defaults (false and 0),
     * so the log prints 0 and init_BleCommand takes the name-based branch.
     */
    public BlindMultiChannel(int id, Device device) {
        super(device);
        this.id = id;
        Log.d("testa", String.valueOf(channel_num));
        init_BleCommand(isInvertedButton);
    }

    @Override
    public String getScheduleDeviceName(){
        // Names that start with "BEC-" get that prefix replaced, e.g. "BEC-0042" becomes
        // "BC10042". Other names are returned unchanged. commandToPostParas uses the same rewrite
        // for the "d" parameter.
        return getName().replaceAll("BEC-(.*)", "BC1$1");
    }

    @Override
    public String getScheduleCommand(String idx) {
        // OPEN/UP map to "Up" and CLOSE/DOWN map to "Down". Any other index is logged but still
        // serialized, with the text "unrecognized command" as its command.
        String cmd;
        switch (idx) {
            case TASK_IDX_SHOW_IN_SCHEDULE_UP:
            case TASK_IDX_UP:
                cmd = "Up";
                break;
            case TASK_IDX_SHOWN_IN_SCHEDULE_DOWN:
            case TASK_IDX_DOWN:
                cmd = "Down";
                break;
            default:
                Log.e(TAG, "getScheduleCommand: wrong task index please check code: " + idx);
                cmd = "unrecognized command";
        }
        SchBlindGson schCmdGson = new SchBlindGson(Device.decideJsonTypeByName(getName()), getChannel(), cmd);
        return new Gson().toJson(schCmdGson);
    }

    @Override
    public HashMap<String, String> commandToPostParas(String iglooCommand) {
        // Builds the post form: "n" names the payload, "d" is the rewritten device name and "c" is
        // the JSON from buildCmdJson.
        HashMap<String, String> paras = new HashMap<>();
        paras.put("n", "CMDS.JSON");
        paras.put("d", getName().replaceAll("BEC-(.*)", "BC1$1"));
        paras.put("c", buildCmdJson(iglooCommand));
        return paras;
    }

    public String buildCmdJson(String iglooCommand) {
        // getChannel_num() supplies the channel count stored in the JSON. For commands other than
        // Up and Down this object is serialized without setCommand having run.
        BlindCmdGson cmdGson = new BlindCmdGson(CONFIG.MOBILE_INFO.UUID,getName(),decideJsonTypeByName(getName()),"Becker",getChannel_num());
        switch (iglooCommand) {
            case UP:
                // Each entry pairs a raw pin command with the reply text derived from it. The
                // press entry gets 0.0 and the release entry gets 0.5, so for UP the list reads
                // UP_BUTTON_DOWN first, then UP_BUTTON_UP.
                cmdGson.setCommand(getChannel(), UP, 2)
                        .appendCmdList(0.0, UP_BUTTON_DOWN, produceRplBasedCmd(UP_BUTTON_DOWN))
                        .appendCmdList(0.5, UP_BUTTON_UP, produceRplBasedCmd(UP_BUTTON_UP));
                break;
            case DOWN:
                cmdGson.setCommand(getChannel(), DOWN, 2)
                        .appendCmdList(0.0, DOWN_BUTTON_DOWN, produceRplBasedCmd(DOWN_BUTTON_DOWN))
                        .appendCmdList(0.5, DOWN_BUTTON_UP, produceRplBasedCmd(DOWN_BUTTON_UP));
                break;
        }
        Gson g = new Gson();
        Log.d(TAG, "buildCmdJson : " + g.toJson(cmdGson));
        return g.toJson(cmdGson);

    }

    private String produceRplBasedCmd(String iglooCmd) {
        // Pins B, A and 2 to 9 are converted, e.g. "AT+PIOB1" becomes "OK+PIOB:1" and "AT+PIO21"
        // becomes "OK+PIO2:1". Any other input returns the literal "regex error".
        if (iglooCmd.matches("AT\\+PIO([BA2-9])([01])")) {
            String res = iglooCmd.replaceAll("AT\\+PIO([BA2-9])([01])", "OK+PIO$1:$2");
            Log.d(TAG, "produceRplBasedCmd :Regex :" + iglooCmd);
            return res;
        } else
            return "regex error";
    }

    @Override
    public void showInAdapter(Context context, View iv) {
        // The base class fills the shared row first; the code below then hides the battery,
        // indicator, info, degree and value views that this device does not use.
        super.showInAdapter(context, iv);
        LinearLayout template = iv.findViewById(R.id.template);
        TextView degree = iv.findViewById(R.id.degree);
        TextView value = iv.findViewById(R.id.value);
        TextView type = iv.findViewById(R.id.type);
        TextView description = iv.findViewById(R.id.description);

        ImageView infoList = iv.findViewById(R.id.info_list);
        ImageView deviceType = iv.findViewById(R.id.deviceType);
        ImageView indicator = iv.findViewById(R.id.indicator);
        ImageView imgBattLev = iv.findViewById(R.id.img_battery_level);

        deviceType.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.INVISIBLE);
        imgBattLev.setVisibility(View.INVISIBLE);
        infoList.setVisibility(View.INVISIBLE);
        degree.setVisibility(View.INVISIBLE);
        value.setVisibility(View.INVISIBLE);

        // The font is loaded from assets again on every bind of the row.
        Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

        type.setTypeface(roboto);
        description.setTypeface(roboto);

        // Gives the row's template a black background with a corner radius of 12.
        GradientDrawable cornerRoundedBg = new GradientDrawable();
        cornerRoundedBg.setCornerRadius(12);

        cornerRoundedBg.setColor(context.getResources().getColor(R.color.Black));
        LinearLayout layout = iv.findViewById(R.id.template);
        layout.setBackground(cornerRoundedBg);
    }

    @Override
    public void toDeviceActivity(Context context, ZoneContentsActivity activity, Zone z) {
        Intent intent = new Intent(context, BlindMultiChannelActivity.class);

        // A new Device constructed from this object goes into the extras under "Device", together
        // with the zone, for BlindMultiChannelActivity.
        intent.putExtra("Device", new Device(this));
        intent.putExtra("Zone", z);
        activity.startActivity(intent);
    }

    @Override
    public void onBleTaskStepComplete(String taskIndex, int step, ArrayList<String> data) {

        // Runs the base handling first, then routes by task index. Channel-button cases ignore
        // step and data and only rebuild bleCommands. An unknown index is reported to the listener
        // as a failed task.
        super.onBleTaskStepComplete(taskIndex, step, data);
        Log.d(TAG, "onBleTaskStepComplete : " + taskIndex + ";" + step + " ;");
        switch (taskIndex) {
            case TASK_IDX_CHANNEL_BTN1:
                BleChannelBtn1TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN2:
                BleChannelBtn2TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN3:
                BleChannelBtn3TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN4:
                BleChannelBtn4TaskSteps();
                break;
            case TASK_IDX_CHANNEL_BTN5:
                BleChannelBtn5TaskSteps();
                break;
            case TASK_IDX_UP:
                BleUPTaskSteps(step, data);
                break;
            case TASK_IDX_DOWN:
                BleDOWNTaskSteps(step, data);
                break;
            case TASK_IDX_STOP:
                BleSTOPTaskSteps(step, data);
                break;
            case TASK_IDX_LIGHT:
                BleLightTaskSteps(step, data);
                break;
            case TASK_IDX_INSIDETEMPCHECK:
                bleInsideTempCheckSteps(step,data);
                break;
            case TASK_IDX_CHANNEL_BTN_ALL:
                BleChannelBtnAllTaskSteps();
                break;
            case TASK_IDX_CHANNEL_CUSTOM_BTN:
                // Uses the static shared selection, not a list passed in with the task.
                BleChannelCusBtnTaskSteps(channel_arr);
                break;
            // The battery check is handled entirely by the base class step logic.
            case "Task_BattCheck":
                super.bleBattCheckSteps(step, data);
                break;
            default:
                Log.e(TAG, "onBleTaskStepComplete: illegal task index: " + taskIndex);
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(false, taskIndex);
                break;
        }
    }

    public void bleInsideTempCheckSteps(int step, ArrayList<String> data) {
        /*
         This method read Blind board inside temperature value
         */

        ArrayList<BleCommand> commands = new ArrayList<>();

        switch (step) {
            case 0:
                commands.add(new BleCommand("AT+TEMP?", BleInstructions.INTERVAL.BETW_QUERY));
                // Registering TASK_IDX_INSIDETEMPCHECK makes the completion callback come back
                // here with step 1 and the reply lines.
                bleInstrDoer.bleCommandListApplyStep(commands, bleTaskStepCompleteListener, TASK_IDX_INSIDETEMPCHECK, 0);
                break;
            case 1:
                // Completion is reported as successful before the reply is checked, so a null
                // reply still ends the task, and the user sees a toast instead of a value.
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_INSIDETEMPCHECK);
                if (data == null) {
                    Toast.makeText(mContext, "Failed to read Blind  remote Inside Temperature values.", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first reply line is parsed. The result goes to a static setter on
                    // the activity, not through this device object.
                    BlindMultiChannelActivity.setInsideTemp(BleInstructions.extractInsideTempValue(data.get(0)));
                }
                break;
            default:
                Log.e(TAG, "bleBattCheckSteps illegal step:" + step);
        }

    }


    public void BleUPTaskSteps(int step, ArrayList<String> data) {
        switch (step) {
            case 0:
                // With a selection in channel_arr, bleCommands is cleared and rebuilt with the
                // channel sequence. Otherwise whatever the last channel-button task queued stays
                // in place, e.g. after CHANNELBTN3 the list already holds the reset press and two
                // channel presses before the UP press is added.
                if (!channel_arr.isEmpty()) {
                    BleChannelCusBtnTaskSteps(channel_arr);
                }
                bleCommands.add(new BleCommand(UP_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(UP_BUTTON_UP, 250));

                // Sends the whole list in one go; the step-1 callback then arrives here with
                // TASK_IDX_UP.
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_UP, 0);

                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_UP);
                // Clearing after completion means the next task does not resend this sequence.
                bleCommands.clear();
                break;
            default:
                Log.e(TAG, "BleUPTaskSteps: illegal step: " + step);
        }

    }

    public void BleSTOPTaskSteps(int step, ArrayList<String> data) {
        switch (step) {
            case 0:
                // Same channel-prefix rule as in BleUPTaskSteps, followed by a STOP press.
                if (!channel_arr.isEmpty()) {
                    BleChannelCusBtnTaskSteps(channel_arr);
                }
                bleCommands.add(new BleCommand(STOP_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(STOP_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_STOP, 0);

                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_STOP);
                bleCommands.clear();
                break;
            default:
                Log.e(TAG, "BleSTOPTaskSteps: illegal step: " + step);
        }

    }

    public void BleLightTaskSteps(int step, ArrayList<String> data) {
        switch (step) {
            case 0:
                // Same channel-prefix rule, followed by a LIGHT press. In branches of
                // init_BleCommand that do not set the LIGHT fields, these commands carry null
                // strings.
                if (!channel_arr.isEmpty()) {
                    BleChannelCusBtnTaskSteps(channel_arr);
                }
                bleCommands.add(new BleCommand(LIGHT_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(LIGHT_BUTTON_UP, 250));
                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_LIGHT, 0);

                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_LIGHT);
                bleCommands.clear();
                break;
            default:
                Log.e(TAG, "BleLightTaskSteps: illegal step: " + step);
        }

    }


    /**
     * Queues one press and release of the channel reset button, with a 500 gap after the release.
     * Every channel sequence starts from this reset.
     */
    public void BleChannelCmdReset() {
        bleCommands.add(new BleCommand(CHANNEL_RESET_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_DOWN_UP));
        bleCommands.add(new BleCommand(CHANNEL_RESET_BUTTON_UP, 500));

    }

    /**
     * Queues an UP press with a 500 gap after release. BleChannelCusBtnTaskSteps puts one between
     * channel selections after the first.
     */
    public void BleChannelAddUPCmd() {
        bleCommands.add(new BleCommand(UP_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_DOWN_UP));
        bleCommands.add(new BleCommand(UP_BUTTON_UP, 500));

    }

    /**
     * Queues one channel-button press, using the channel-specific intervals for the press and for
     * the gap before the next press.
     */
    public void BleChannelCmdAdd() {
        bleCommands.add(new BleCommand(CHANNEL_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_CHANNEL_DOWN_UP));
        bleCommands.add(new BleCommand(CHANNEL_BUTTON_UP, BleInstructions.INTERVAL.BETW_CHANNEL_NEXT_PRESS));

    }

    /**
     * Channel N is reached with a reset followed by N-1 channel presses. Channel 1 is therefore
     * only the reset: two commands in total.
     */
    public void BleChannelBtn1TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
    }

    public void BleChannelBtn2TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();

        // One press; e.g. the list holds reset down, reset up, channel down and channel up, four
        // commands.
        for (int i = 0; i < 1; i++) {
            BleChannelCmdAdd();
        }

    }

    public void BleChannelBtn3TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();

        for (int i = 0; i < 2; i++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtn4TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();

        for (int i = 0; i < 3; i++) {
            BleChannelCmdAdd();
        }
    }

    public void BleChannelBtn5TaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        for (int i = 0; i < 4; i++) {
            BleChannelCmdAdd();
        }
    }

    /**
     * Five presses after the reset, one more than channel 5 uses.
     */
    public void BleChannelBtnAllTaskSteps() {
        bleCommands.clear();
        BleChannelCmdReset();
        for (int i = 0; i < 5; i++) {
            BleChannelCmdAdd();
        }
    }

    /**
     * Precondition: the list holds only Strings, because of the cast below, and sorting needs
     * mutually comparable elements. An empty list queues only the reset.
     */
    public void BleChannelCusBtnTaskSteps(List arrlist) {
        bleCommands.clear();
        // Sorting in place orders the keys so that "CHANNELBTN1" to "CHANNELBTN5" come first in
        // ascending order. Keys such as "CHANNELBTNALL" sort after them and fall to the default
        // case, so they queue nothing.
        Collections.sort(arrlist);
        BleChannelCmdReset();
        // Flags recording which channels earlier entries selected; they pick how many channel
        // presses the next entry queues.
        int temp1 = 0, temp2 = 0, temp3 = 0, temp4 = 0;

        for (int i = 0; i < arrlist.size(); i++) {
            switch ((String) arrlist.get(i)) {
                case TASK_IDX_CHANNEL_BTN1:


                    // Every selection after the first is preceded by an UP press.
                    if (i != 0) {
                        BleChannelAddUPCmd();
                    }
                    for (int a = 0; a < 1; a++) {
                        BleChannelCmdAdd();
                    }

                    temp1 = 1;


                    break;

                case TASK_IDX_CHANNEL_BTN2:

                    if (i != 0) {
                        BleChannelAddUPCmd();
                    }
                    // Both branches queue two presses, so CHANNELBTN2 always adds two whatever
                    // came before.
                    if (temp1 == 1) {
                        for (int a = 0; a < 2; a++) {
                            BleChannelCmdAdd();
                        }
                    } else {
                        for (int a = 0; a < 2; a++) {
                            BleChannelCmdAdd();
                        }

                    }
                    temp2 = 1;
                    break;

                case TASK_IDX_CHANNEL_BTN3:

                    if (i != 0) {
                        BleChannelAddUPCmd();
                    }
                    // Only temp2 is checked: after CHANNELBTN2 this adds two presses, otherwise
                    // three. For ["CHANNELBTN3","CHANNELBTN1"] the sort gives BTN1 then BTN3, so
                    // the queue is reset, one press, UP, then three presses: twelve commands.
                    if (temp2 == 1) {

                        for (int a = 0; a < 2; a++) {
                            BleChannelCmdAdd();
                        }

                    } else {
                        for (int a = 0; a < 3; a++) {
                            BleChannelCmdAdd();
                        }

                    }
                    temp3 = 1;
                    break;
                case TASK_IDX_CHANNEL_BTN4:

                    if (i != 0) {
                        BleChannelAddUPCmd();
                    }
                    // The most recent lower flag wins: two presses after BTN3, three after BTN2
                    // without BTN3, four otherwise.
                    if (temp3 == 1) {
                        for (int a = 0; a < 2; a++) {
                            BleChannelCmdAdd();
                        }

                    } else if (temp2 == 1) {
                        for (int a = 0; a < 3; a++) {
                            BleChannelCmdAdd();
                        }

                    } else {
                        for (int a = 0; a < 4; a++) {
                            BleChannelCmdAdd();
                        }

                    }
                    temp4 = 1;
                    break;
                case TASK_IDX_CHANNEL_BTN5:

                    if (i != 0) {
                        BleChannelAddUPCmd();
                    }
                    // Same rule one channel higher: two presses after BTN4, three after BTN3, four
                    // after BTN2, five otherwise. No flag is set here, because no later channel
                    // reads one.
                    if (temp4 == 1) {

                        for (int a = 0; a < 2; a++) {
                            BleChannelCmdAdd();
                        }

                    } else if (temp3 == 1) {
                        for (int a = 0; a < 3; a++) {
                            BleChannelCmdAdd();
                        }

                    } else if (temp2 == 1) {
                        for (int a = 0; a < 4; a++) {
                            BleChannelCmdAdd();
                        }
                    } else {
                        for (int a = 0; a < 5; a++) {
                            BleChannelCmdAdd();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void BleDOWNTaskSteps(int step, ArrayList<String> data) {
        switch (step) {

            case 0:

                // Same channel-prefix rule as the other button tasks, followed by a DOWN press.
                if (!channel_arr.isEmpty()) {

                    BleChannelCusBtnTaskSteps(channel_arr);

                }

                bleCommands.add(new BleCommand(DOWN_BUTTON_DOWN, BleInstructions.INTERVAL.BETW_DOWN_UP));
                bleCommands.add(new BleCommand(DOWN_BUTTON_UP, 250));

                bleInstrDoer.bleCommandListApplyStep(bleCommands, bleTaskStepCompleteListener, TASK_IDX_DOWN, 0);

                break;

            case 1:
                bleAsyncTaskCompleteListener.onActionCommandsTaskComplete(true, TASK_IDX_DOWN);

                bleCommands.clear();

                break;
            default:
                Log.e(TAG, "BleDOWNTaskSteps: illegal step: " + step);
        }

    }

    @Override
    public ArrayList<String> getAvailScheduleOptions() {
        ArrayList<String> res = super.getAvailScheduleOptions();
        // Adds the two schedule aliases that getScheduleCommand turns into Up and Down.
        res.add(TASK_IDX_SHOW_IN_SCHEDULE_UP);
        res.add(TASK_IDX_SHOWN_IN_SCHEDULE_DOWN);
        return res;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * Read by buildCmdJson when it creates the command JSON.
     */
    public int getChannel_num() {
        return channel_num;
    }

    public void setChannel_num(int ch_num) {
        this.channel_num = ch_num;
    }


    public boolean getIsSignalFlashing() {
        return isSignalFlashing;
    }

    /**
     * Takes a Boolean, so the constructor's boolean is autoboxed.
     */
    public void init_BleCommand(Boolean InvertedButton) {
        if (!InvertedButton){
            // Splits where a non-digit is followed by a digit, e.g. "BND-L12" gives "BND-L" and
            // "12". The name needs at least one such boundary, otherwise s[1] does not exist.
            String[] s = getName().split("(?<=\\D)(?=\\d)");
            System.out.println(s[0]);
            System.out.println(s[1]);
            // The pin layout depends on the part before the first digit. Only the BND-L layout
            // assigns the LIGHT fields.
            if ("BND-L".equals(s[0])) {
                UP_BUTTON_UP = "AT+PIO20";
                UP_BUTTON_DOWN = "AT+PIO21";
                STOP_BUTTON_UP = "AT+PIO40";
                STOP_BUTTON_DOWN = "AT+PIO41";
                DOWN_BUTTON_UP = "AT+PIO50";
                DOWN_BUTTON_DOWN = "AT+PIO51";
                // Here LIGHT and channel reset use the opposite levels from the other buttons: the
                // *_DOWN string ends in 0 and the *_UP string ends in 1.
                LIGHT_BUTTON_UP = "AT+PIO61";
                LIGHT_BUTTON_DOWN = "AT+PIO60";
                CHANNEL_BUTTON_UP = "AT+PIO30";
                CHANNEL_BUTTON_DOWN = "AT+PIO31";
                CHANNEL_RESET_BUTTON_UP = "AT+PIO71";
                CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
            } else {
                UP_BUTTON_UP = "AT+PIO20";
                UP_BUTTON_DOWN = "AT+PIO21";
                STOP_BUTTON_UP = "AT+PIO30";
                STOP_BUTTON_DOWN = "AT+PIO31";
                DOWN_BUTTON_UP = "AT+PIO40";
                DOWN_BUTTON_DOWN = "AT+PIO41";
                CHANNEL_BUTTON_UP = "AT+PIO50";
                CHANNEL_BUTTON_DOWN = "AT+PIO51";
                CHANNEL_RESET_BUTTON_UP = "AT+PIO71";
                CHANNEL_RESET_BUTTON_DOWN = "AT+PIO70";
            }
        }else {
            // This layout uses pins B, A, 9 and 8 and does not assign the LIGHT or channel-reset
            // fields.
            UP_BUTTON_UP = "AT+PIOB0";
            UP_BUTTON_DOWN = "AT+PIOB1";
            STOP_BUTTON_UP = "AT+PIOA0";
            STOP_BUTTON_DOWN = "AT+PIOA1";
            DOWN_BUTTON_UP = "AT+PIO90";
            DOWN_BUTTON_DOWN = "AT+PIO91";
            CHANNEL_BUTTON_UP = "AT+PIO80";
            CHANNEL_BUTTON_DOWN = "AT+PIO81";
        }


    }

}
