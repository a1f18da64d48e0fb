/*
 * Shows an alert dialog described entirely by intent extras and reports which button was pressed
 * as the activity result. onCreate checks the intent and its extras with BundleScrubber and reads
 * a dialog ID; any failed check or an ID of DIALOG_INVALID finishes the activity at once. For
 * DIALOG_ALERT, onCreateDialog builds the dialog and up to three buttons through setButton, and
 * onPrepareDialog refreshes the message and cancel flags from the same extras before it is shown.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talvovo.microphone.My;
import com.talvovo.microphone.bundle.BundleScrubber;
import com.raltania.livemicrophone.R;

/**
 * <p>
 * Activity for displaying a dialog.
 */
public class DialogActivity extends Activity {
    /**
     * This dialog is invalid.
     */
    public static final int DIALOG_INVALID = 0;
    /**
     * Simple message dialog.
     */
    public static final int DIALOG_ALERT = 1;
    /**
     * These are the result codes passed to setResult; CANCEL shares the value 0 with
     * Activity.RESULT_CANCELED, which a caller also receives when the activity finishes without
     * setting a result.
     */
    public static final int DIALOG_RESULT_BUTTON_CANCEL = 0;
    public static final int DIALOG_RESULT_BUTTON_OK = 1;
    public static final int DIALOG_RESULT_BUTTON_DONE = 2;
    /**
     * Every extra key is built on My.KEYS.ACTION_PARAM, and each button key gets a title and a
     * response suffix; for example, the OK title key is ACTION_PARAM + "APP_DIALOG_BTN_OK_TIT".
     */
    public static final String PARAM_DIALOG_ID = My.KEYS.ACTION_PARAM + "APP_DIALOG_ID";
    public static final String PARAM_DIALOG_MESSAGE = My.KEYS.ACTION_PARAM + "APP_DIALOG_MESSAGE";
    public static final String PARAM_DIALOG_CANCELLABLE = My.KEYS.ACTION_PARAM + "APP_DIALOG_CANCELLABLE";
    public static final String PARAM_DIALOG_CANCELLABLE_OUTSIDE = My.KEYS.ACTION_PARAM + "APP_DIALOG_CANCELLABLE_O";
    public static final String PARAM_DIALOG_BUTTON = My.KEYS.ACTION_PARAM + "APP_DIALOG_BTN";
    private static final String PARAM_DIALOG_BUTTON_cancel = PARAM_DIALOG_BUTTON + "_CNSL";
    public static final String PARAM_DIALOG_BUTTON_CANCEL_RESPONSE = PARAM_DIALOG_BUTTON_cancel + "_RSP";
    public static final String PARAM_DIALOG_BUTTON_CANCEL_TITLE = PARAM_DIALOG_BUTTON_cancel + "_TIT";

    private static final String PARAM_DIALOG_BUTTON_ok = PARAM_DIALOG_BUTTON + "_OK";
    public static final String PARAM_DIALOG_BUTTON_OK_RESPONSE = PARAM_DIALOG_BUTTON_ok + "_RSP";
    public static final String PARAM_DIALOG_BUTTON_OK_TITLE = PARAM_DIALOG_BUTTON_ok + "_TIT";

    private static final String PARAM_DIALOG_BUTTON_done = PARAM_DIALOG_BUTTON + "_DONE";
    public static final String PARAM_DIALOG_BUTTON_DONE_RESPONSE = PARAM_DIALOG_BUTTON_done + "_RSP";
    public static final String PARAM_DIALOG_BUTTON_DONE_TITLE = PARAM_DIALOG_BUTTON_done + "_TIT";
    /**
     * Dialog dismiss listener.
     */
    DialogInterface.OnClickListener alertDialog_onCancelClick = new DialogInterface.OnClickListener() {
        // Each listener records its button's result code with an empty intent and then finishes
        // the activity.
        public void onClick(DialogInterface dialog, int which) {
            setResult(DIALOG_RESULT_BUTTON_CANCEL, new Intent());
            finish();
        }
    };
    DialogInterface.OnClickListener alertDialog_onDoneClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setResult(DIALOG_RESULT_BUTTON_DONE, new Intent());
            finish();
        }
    };
    DialogInterface.OnClickListener alertDialog_onOkClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            setResult(DIALOG_RESULT_BUTTON_OK, new Intent());
            finish();
        }
    };

    /**
     * Adds a button only when its title extra is present; the response flag, read with
     * getBoolean's default of false, decides whether the listener is attached. Without the
     * listener, pressing the button neither sets a result nor finishes the activity. For example,
     * an OK title of "Yes" with OK response true gives a positive button labelled Yes that returns
     * 1 and finishes.
     */
    private void setButton(AlertDialog alertDialog, Bundle extras,
                           int whichButton, String paramTitle,
                           String paramResponse, DialogInterface.OnClickListener clickListener) {
        final String modeTitle = extras.getString(paramTitle);

        if (null != modeTitle) {
            final boolean modeResponse = extras.getBoolean(paramResponse);

            alertDialog.setButton(whichButton, modeTitle, (modeResponse ? clickListener : null));
        } else {
            // With no title, a button is hidden only if the dialog already has a Button view for
            // it; a null getButton result leaves that slot alone.
            final Button button = alertDialog.getButton(whichButton);
            if (null != button) {
                button.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        // Each failed scrub falls through to finish, so nothing is shown.
        if (BundleScrubber.scrub(intent, true)) {
            final Bundle extras = intent.getExtras();

            if (BundleScrubber.scrub(extras)) {
                final int dialogId = extras.getInt(PARAM_DIALOG_ID, DIALOG_INVALID);

                if (DIALOG_INVALID != dialogId) {
                    // showDialog calls onCreateDialog the first time this ID is used and
                    // onPrepareDialog before each display, both with these extras.
                    showDialog(dialogId, extras);
                    return;
                }
            }
        }
        finish();
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int dialogId, Bundle args) {

        switch (dialogId) {
            case DIALOG_ALERT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(R.string.app_name);
                final AlertDialog alertDialog = builder.create();
                // The message and buttons are set before the dialog's onCreate lays them out; set later, they don't show.
                alertDialog.setMessage(args.getString(PARAM_DIALOG_MESSAGE));
                setButton(alertDialog, args, AlertDialog.BUTTON_POSITIVE, PARAM_DIALOG_BUTTON_OK_TITLE, PARAM_DIALOG_BUTTON_OK_RESPONSE, alertDialog_onOkClick);
                setButton(alertDialog, args, AlertDialog.BUTTON_NEGATIVE, PARAM_DIALOG_BUTTON_CANCEL_TITLE, PARAM_DIALOG_BUTTON_CANCEL_RESPONSE, alertDialog_onCancelClick);
                setButton(alertDialog, args, AlertDialog.BUTTON_NEUTRAL, PARAM_DIALOG_BUTTON_DONE_TITLE, PARAM_DIALOG_BUTTON_DONE_RESPONSE, alertDialog_onDoneClick);
                return alertDialog;
            }
            // An unknown ID finishes the activity and leaves the dialog to the base class.
            default: {
                finish();
                return super.onCreateDialog(dialogId, args);
            }
        }
    }

    @Override
    @Deprecated
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (DIALOG_ALERT == id) {
            final AlertDialog alertDialog = (AlertDialog) dialog;

            // Runs before each display, so the message and cancel behaviour follow the current
            // extras; flags that are missing read as false, which leaves a dialog that neither the
            // back key nor an outside touch can cancel.
            if (null != alertDialog) {
                alertDialog.setMessage(args.getString(PARAM_DIALOG_MESSAGE));
                alertDialog.setCancelable(args.getBoolean(PARAM_DIALOG_CANCELLABLE));
                alertDialog.setCanceledOnTouchOutside(args.getBoolean(PARAM_DIALOG_CANCELLABLE_OUTSIDE));
            }
        }
    }
}
