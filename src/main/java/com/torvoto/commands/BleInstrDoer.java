/*
 * Sends text and raw-byte commands to a BLE module through a TX characteristic and waits for
 * replies delivered to a listener. The listener owns the list of received responses. Each waiting
 * send path first clears that list, writes the command, enables notifications on the RX
 * characteristic, and then polls the list until a matching reply appears or a try limit is
 * reached. The step methods run a batch of commands on an AsyncTask and then, on the main thread,
 * report the collected replies (or null on failure) to a step listener with the step number
 * advanced by one.
 */
package com.torvoto.commands;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.Dortetec.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.Dortetec.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.Dortetec.Device.Device;
import com.Network.BluetoothLeService;
import com.torvoto.commands.ModbusHexCmd.DatatypeConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleInstrDoer {

    private static final String TAG = "BleInstrDoer";

    private BluetoothLeService ble;

    private BluetoothGattCharacteristic characteristicRX;
    private BluetoothGattCharacteristic characteristicTX;

    /**
     * Holds the response buffer shared with the receive side. resetBleResponse clears it, and
     * getBleResponse/getWiFiResponse read it while polling.
     */
    private BleAsyncTaskCompleteListener callback;

    public Device getSelected_dev() {
        return selected_dev;
    }

    private Device selected_dev;

    public BleInstrDoer(Device selected_dev, BluetoothGattCharacteristic characteristicTX, BluetoothGattCharacteristic characteristicRX, BluetoothLeService ble, BleAsyncTaskCompleteListener callback)
    {
        this.selected_dev = selected_dev;
        this.characteristicTX = characteristicTX;
        this.characteristicRX = characteristicRX;
        this.ble = ble;
        this.callback = callback;
        Log.d(TAG, "BleInstrDoer : " + "Ready to work.");
    }

    /**
     * Any exception from the write or the notification call is printed and swallowed, so callers
     * get no signal of failure. needResponseFlag turns RX notifications on or off right after the
     * write.
     */
    public void instructionApply(String command, boolean needResponseFlag)
    {
        Log.d(TAG, "instructionApply : " + command);


        try
        {
            ble.sendStringCommand(characteristicTX, command);
            ble.setCharacteristicNotification(characteristicRX, needResponseFlag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared response list before sending, so a reply left from an earlier command
     * cannot satisfy the match. The pattern is a regex that must match a whole reply, as produced
     * by BleInstructions.getReplPatrnFromCommd.
     */
    public String instructionSendWaitCheck(String command, String responsePattern) throws NoBleResponseException, BleCommandNotLegalException
    {
        callback.resetBleResponse();
        instructionApply(command, true);
        if (responsePattern == null)
        {
          Log.e("BleInstrDoer", "instructionSendWaitCheck: I need an exception class for this");
        }

        Log.d(TAG, "instructionSendWaitCheck: command:" + command+"\\" + "nresponsePattern" + responsePattern);

        int tried_times = 0;
        // The command has already been written by now, so a null pattern still sends it before
        // BleCommandNotLegalException is thrown.
        if (responsePattern == null)
        {
            throw new BleCommandNotLegalException("BleCommand:" + command + " has no illegal response.");
        }
        // Polls every BETW_REP_AVAIL_CHECKING ms, with the count checked after each sleep. With a
        // limit of 50, the throw comes on the 51st empty check, about 51 × 250 ms ≈ 12.75 s after
        // sending. An interrupt is only printed, and polling continues.
        while (findAMatchInList(callback.getBleResponse(), responsePattern) == null) {
            try {
                Thread.sleep(BleInstructions.INTERVAL.BETW_REP_AVAIL_CHECKING);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (++tried_times > BleInstructions.RESPONSE_CHECKING_LIMIT)
                throw new NoBleResponseException("failed command: " + command + ";tried times: " + tried_times);
        }


        // Scans the list again instead of reusing the loop's hit; the first match in list order is
        // returned.
        return findAMatchInList(callback.getBleResponse(), responsePattern);
    }




    // Returns the first received response that matches the pattern, or null if none does
    public String findAMatchInList(ArrayList<String> receivedBleList, String responsePattern)
    {
        // String.matches needs the whole reply to match, so the pattern OK\+PIO2:1 does not accept
        // "OK+PIO2:10".
        for (String receivedBle: receivedBleList)
        {


            if (receivedBle.matches(responsePattern))
            {

                return receivedBle;
            }
        }
        return null;
    }

    /**
     * Returns at once; results arrive later through onBleTaskStepComplete on the main thread.
     */
    public void bleCommandListApplyStep(ArrayList<BleCommand> bleCommands, BleTaskStepCompleteListener bleTaskStepCompleteListener, String task_index, int current_step)
    {
        bleCommandsListStepTask task =new bleCommandsListStepTask(bleCommands, bleTaskStepCompleteListener, task_index, current_step);
        task.execute();
    }

    /**
     * Unlike instructionApply, exceptions here are not caught. The bytes are set on
     * characteristicTX itself before sendByteCommand reads it.
     */
    public void instructionByteApply(byte[] bytes, boolean needResponseFlag) {
        Log.d(TAG, "instructionByteApply: bytes: " + new String(bytes));
        characteristicTX.setValue(bytes);
        ble.sendByteCommand(characteristicTX);
        ble.setCharacteristicNotification(characteristicRX, needResponseFlag);
    }

    /**
     * The commands hold hex text, which the task converts to bytes; no replies are collected.
     */
    public void bleByteCommandListApplyStep(ArrayList<BleCommand> bytes, BleTaskStepCompleteListener bleTaskStepCompleteListener, String task_index, int current_step)
    {
        bleByteCommandsListStepTask task =new bleByteCommandsListStepTask(bytes, bleTaskStepCompleteListener, task_index, current_step);
        task.execute();
    }

    private class bleCommandsListStepTask extends AsyncTask<Void, Void, ArrayList<String>>
    {
        private ArrayList<BleCommand> bleCommands;
        private BleTaskStepCompleteListener bleTaskStepCompleteListener;
        private String task_index;
        private int current_step;

        public bleCommandsListStepTask(ArrayList<BleCommand> bleCommands, BleTaskStepCompleteListener bleTaskStepCompleteListener, String task_index, int current_step)
        {
            this.bleCommands = bleCommands;
            this.bleTaskStepCompleteListener = bleTaskStepCompleteListener;
            this.task_index = task_index;

            this.current_step = current_step;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Replies are collected in command order. Any failure abandons the whole batch and
            // returns null, so the listener gets null rather than a partial list.
            ArrayList<String> ret = new ArrayList<>();
            for (BleCommand bleCommand : bleCommands)
            {

                String end_symbol = "->>";
                String command = bleCommand.getCommand();
                String command_prefix = command.split(end_symbol)[0] + end_symbol;

                try {

                    System.out.println("SSS preparing command :" +
                            "" + bleCommand.getCommand());

                    instructionSendWaitCheck(command, BleInstructions.getReplPatrnFromCommd(command));
                    String res = findAMatchInList(callback.getBleResponse(), BleInstructions.getReplPatrnFromCommd(command));
                    // The WiFi scan command's result is taken from the listener's separate WiFi
                    // response instead of the matched line.
                    if(command.equals("SCANXXXXXXXXXXXXXXXX"))
                    {
                        res = callback.getWiFiResponse();
                    }
                    ret.add(res);
                    // Each command's own delay is slept after its reply arrives and before the
                    // next command is sent.
                    Thread.sleep(bleCommand.getDelay());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                } catch (NoBleResponseException e) {
                    e.printStackTrace();
                    Log.e(TAG, "doInBackground: Waiting response exceeds time limit.");
                    return null;
                } catch (BleCommandNotLegalException e) {
                    Log.e(TAG, "doInBackground: " + e.getMessage());
                    return null;
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            // Runs on the main thread; current_step + 1 tells the listener which step comes next.
            bleTaskStepCompleteListener.onBleTaskStepComplete(task_index, current_step + 1,  strings);
        }
    }

    private class bleByteCommandsListStepTask extends AsyncTask<Void, Void, Void>
    {
        private ArrayList<BleCommand> bleCommands;
        private BleTaskStepCompleteListener bleTaskStepCompleteListener;
        private String task_index;
        private int current_step;

        public bleByteCommandsListStepTask(ArrayList<BleCommand> bleCommands, BleTaskStepCompleteListener bleTaskStepCompleteListener, String task_index, int current_step)
        {
            this.bleCommands = bleCommands;
            this.bleTaskStepCompleteListener = bleTaskStepCompleteListener;
            this.task_index = task_index;
            this.current_step = current_step;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (BleCommand bleCommand : bleCommands)
            {

                String bleCommandStr = bleCommand.getCommand();
                try {

                    // Each command string is parsed from hex into bytes and sent with RX
                    // notifications off, so no reply is awaited; only the per-command delay paces
                    // the sends.
                    byte[] bleByte = DatatypeConverter.parseHexBinary(bleCommandStr);
                    instructionByteApply(bleByte, false);
                    Thread.sleep(bleCommand.getDelay());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt skips the remaining commands, and the task still returns
                    // normally.
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Always reports a null result list; the listener only learns that the step ended.
            bleTaskStepCompleteListener.onBleTaskStepComplete(task_index, current_step + 1,  null);
        }
    }

    public void sendIndividualBleCommands(BleCommand bleCommand, BleTaskStepCompleteListener bleTaskStepCompleteListener, String task_index, int current_step)
    {
        IndividualBleCommandsAsyncTask task =new IndividualBleCommandsAsyncTask(bleCommand, bleTaskStepCompleteListener, task_index, current_step);
        task.execute();
    }

    public class IndividualBleCommandsAsyncTask extends AsyncTask<Void, Void, ArrayList<String>>
    {

        private BleCommand mBleCommand;
        private BleTaskStepCompleteListener mBleTaskStepCompleteListener;
        private String mTaskIndex;
        private int mCurrentStep;

        public IndividualBleCommandsAsyncTask(BleCommand bleCommand, BleTaskStepCompleteListener bleTaskStepCompleteListener, String taskIndex, int currentStep)
        {
            mBleCommand = bleCommand;
            mBleTaskStepCompleteListener = bleTaskStepCompleteListener;
            mTaskIndex = taskIndex;
            mCurrentStep = currentStep;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Starts empty, so a command whose text encodes to zero bytes reports an empty list
            // rather than null.
            ArrayList<String> receivedBleResponse = new ArrayList<>();
            String command = mBleCommand.getCommand();
            List<byte[]> bleByteCmdList = getPacketList(command);
            for (byte[] bleCommand : bleByteCmdList) {
                // Each packet clears the shared list first, so the result holds only replies
                // gathered after the last packet.
                callback.resetBleResponse();
                try {
                    instructionByteApply(bleCommand, true);

                    int tried_times = 0;
                    // Here the count is checked before each sleep, so at most 50 sleeps of the
                    // command's own delay are spent per packet. The wait is for a generic
                    // acknowledgement, not a command-specific pattern.
                    while (!hasReceivedResponse()) {

                        if (++tried_times > BleInstructions.RESPONSE_CHECKING_LIMIT)
                            throw new NoBleResponseException("failed command: " + mBleCommand.getCommand() + ";tried times: " + tried_times);
                        Thread.sleep(mBleCommand.getDelay());
                    }
                    receivedBleResponse = callback.getBleResponse();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                } catch (NoBleResponseException e) {
                    e.printStackTrace();
                    Log.e(TAG, "doInBackground: Waiting response exceeds time limit.");
                    return null;
                }
            }
            return receivedBleResponse;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            mBleTaskStepCompleteListener.onBleTaskStepComplete(mTaskIndex, mCurrentStep+1, strings);
        }
    }

    private boolean hasReceivedResponse()
    {
        // Accepts only a reply that is exactly "ok+gotit" ignoring case, since matches covers the
        // whole string. "OK+GotIt" counts, but "OK+GotIt\r\n" does not.
        if (callback.getBleResponse().isEmpty())
            return false;
        else
        {
            for (String receivedBle : callback.getBleResponse())
            {
                if (receivedBle.toLowerCase().matches("^ok\\+gotit"))
                {
                    return true;
                }
            }
            return false;
        }
    }
    private List<byte[]> getPacketList(String bleCmd)
    {
        // Packets split the UTF-8 bytes, so a multi-byte character can straddle two packets.
        byte[] bleByteCmd = bleCmd.getBytes(StandardCharsets.UTF_8);
        List<byte[]> bleByteCmds = new ArrayList<>();
        final int PACKET_SIZE = 20;
        byte[] currentCmd;
        int start_point = 0;
        // count = ceil(length / 20). A 45-byte command gives 3 packets: [0,20), [20,40) and
        // [40,45). Exactly 40 bytes gives 2 full packets, and an empty string gives none. The last
        // packet always runs to the array's end.
        int count = (int) Math.ceil(bleByteCmd.length / (float)PACKET_SIZE) ;
        for (int j = 0; j < count; ++ j)
        {
            if (j == count - 1)
            {
                currentCmd = Arrays.copyOfRange(bleByteCmd, start_point, bleByteCmd.length);
            } else {
                currentCmd = Arrays.copyOfRange(bleByteCmd, start_point , start_point + PACKET_SIZE);
                start_point += PACKET_SIZE;
            }
            bleByteCmds.add(currentCmd);
        }
        return bleByteCmds;
    }
}
