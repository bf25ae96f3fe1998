/*
 * Builds alert dialogs over a BlindActivity and turns their button presses into actions on that
 * activity through string task IDs. displayAlert, displayDialog and displayDialogGoogleAssist
 * attach click listeners that hand a task ID to applyUserChoice. applyUserChoice matches the ID
 * against the TASK_ constants and calls the matching BlindActivity method. The activity given to
 * the constructor serves both as the dialogs' context and as the target of every task. The static
 * displayConfirmation takes its activity as an argument and uses no instance state.
 */
package com.Dortetec.Device.Blind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public class DialogHandler {

    /** This class displays alert dialogs and executes user responses */

    private BlindActivity blindActivity;
    /**
     * Evaluates to "DialogHandlerSSS" for this class; it is used only to tag the invalid-task log.
     */
    final String TAG = this.getClass().getSimpleName() + "SSS";

    /**
     * Task IDs are matched by string content in applyUserChoice, so any equal string works. A
     * string not listed here reaches the default branch and is only logged.
     */
    public static final String TASK_GO_BACK = "GO BACK";
    public static final String TASK_DO_NOTHING = "DO NOTHING";
    public static final String TASK_ENABLE_GOOGLE_ASSIST = "Enable Google assist";
    public static final String TASK_DISABLE_GOOGLE_ASSIST = "Disable Google assist";
    public static final String TASK_ENABLE_ALEXA = "Enable Alexa";

    /**
     * Keeps the activity that every instance dialog is built on and that every task is run
     * against.
     */
    public DialogHandler(BlindActivity ma) {

        blindActivity = ma;
    }

    /** Displays confirmation message on main activity */
    public void displayConfirmation(String title, String msg) {
        // The OK button has no listener, so pressing it only dismisses the dialog; the returned
        // dialog is not kept.
        AlertDialog alert = new AlertDialog.Builder(blindActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Displays confirmation message from one of the other activities */
    public static void displayConfirmation(Activity activity, String title, String msg) {
        // Same dialog as the instance version, but built on the activity passed in, so any screen
        // can use it without a DialogHandler.
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Shows an alert whose only button runs the given task;
     * the back key returns to the previous screen
     * */
    public void displayAlert(String title, String msg, String btnText, final String taskId) {

        AlertDialog alert = new AlertDialog.Builder(blindActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        System.out.println("SSS Yes button clicked.");
                        // taskId is final so that this anonymous listener can capture it; the
                        // choice is carried out only when the button is pressed, not when the
                        // dialog is shown.
                        applyUserChoice(taskId);
                    }
                })
                //Cuz of alert has no negative button the user cant get out of screen
                .setOnKeyListener(new DialogInterface.OnKeyListener(){
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
                    {
                        // The back key is consumed, so the dialog's own back handling never
                        // runs; its release instead goes through BlindActivity.onBackPressed, once
                        // per press. Other keys reach the dialog and its button.
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            blindActivity.onBackPressed();
                        }
                        return true;
                    }
                })
                .show();
    }

    /** Shows a dialog whose positive button runs the given task
     * and whose "Not Now" button only closes it
     * */
    public void displayDialog(final String title, String msg, String btnText, final String taskId) {

        AlertDialog dialog = new AlertDialog.Builder(blindActivity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        System.out.println("SSS Yes button clicked.");
                        // Only the positive button runs a task; "Not Now" has a null listener and
                        // just dismisses the dialog.
                        applyUserChoice(taskId);
                    }
                })
                .setNegativeButton("Not Now", null)
                .show();
    }

    /**
     * The positive button enables and the negative button disables, while "NOT NOW" only closes
     * the dialog. Both labels are written into the message so the text names the buttons shown;
     * for example, "Yes" and "No" give "...please press Yes." and "...please press No.".
     */
    public void displayDialogGoogleAssist(final String btnText1, final String btnText2) {

        final String taskId1 = TASK_ENABLE_GOOGLE_ASSIST;
        final String taskId2 = TASK_DISABLE_GOOGLE_ASSIST;

        String msg = "To enable this device in google assistance, please press "+btnText1+".\n\n"+
                "To disable this device in google assistance, please press "+btnText2+".\n\n";

        AlertDialog dialog = new AlertDialog.Builder(blindActivity)
                .setTitle("Google Assist Configuration")
                .setMessage(msg)
                .setPositiveButton(btnText1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        System.out.println("SSS Yes button clicked.");
                        applyUserChoice(taskId1);
                    }
                })
                .setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        System.out.println("SSS NO button clicked.");
                        applyUserChoice(taskId2);
                    }
                })
                .setNeutralButton("NOT NOW", null)
                .show();
    }

    /**
     * A switch on a String compares contents with equals, and a null taskId throws a
     * NullPointerException before any case is tried.
     */
    public void applyUserChoice(String taskId){

        switch(taskId){

            case TASK_ENABLE_GOOGLE_ASSIST:
                blindActivity.enableGoogleAssist();
                break;

            case TASK_DISABLE_GOOGLE_ASSIST:
                blindActivity.disableGoogleAssist();
                break;

            case TASK_ENABLE_ALEXA:
                blindActivity.enableAlexa();
                break;

            // An explicit no-op, so this ID is not logged as invalid by the default branch.
            case TASK_DO_NOTHING:
                break;

            case TASK_GO_BACK:
                // Acts as if the user pressed back on the blind screen.
                blindActivity.onBackPressed();
                break;

            default:
                Log.e(TAG, "applyUserChoice: INVALID TASK NAME");
        }
    }
}
