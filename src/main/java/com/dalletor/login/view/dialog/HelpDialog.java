/*
 * Shows a titled help message about finding the server, with one confirm button.
 */
package com.dalletor.login.view.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dalletor.login.R;

/**
 * How to find the server to enter.
 */
public class HelpDialog extends AlertDialog {

    public HelpDialog(Context context) {
        super(context);
        setTitle(R.string.help);
        setMessage(context.getString(R.string.help_text));
        // A null listener still shows the button, and tapping it only dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (OnClickListener) null);
    }
}
