/*
 * Shows a modal dialog that asks for a user name and password and hands the typed values to the
 * caller's listeners. The form is built in code as a vertical stack of labels and fields. The two
 * buttons call OnOkListener or OnCancelListener.
 */
package com.fenribex.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenribex.R;

public class BasicAuthDialog {

    public static void show(Context context, final OnOkListener onOkListener, final OnCancelListener onCancelListener) {
        LinearLayout layout = new LinearLayout(context);
        TextView userNameLabel = new TextView(context);
        final EditText userNameInput = new EditText(context);
        TextView passwordLabel = new TextView(context);
        final EditText passwordInput = new EditText(context);
        
        layout.setOrientation(LinearLayout.VERTICAL);

        userNameLabel.setText(context.getString(R.string.basic_auth_dialog_user_name));
        passwordLabel.setText(context.getString(R.string.basic_auth_dialog_password));
        // Text input with the password variation, so the typed characters are masked.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        layout.addView(userNameLabel);
        layout.addView(userNameInput);
        layout.addView(passwordLabel);
        layout.addView(passwordInput);
        
        // setCancelable(false) stops the back key from closing the dialog, so it closes through
        // its buttons and one of the two listeners runs. Both listeners are called without a null
        // check, so callers must pass both.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.basic_auth_dialog_title)).setView(layout).setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each field's text is passed as a String, or as null where getText returns null.
                onOkListener.onOk(userNameInput.getText() != null ? userNameInput.getText().toString() : null, passwordInput.getText() != null ? passwordInput.getText().toString() : null);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelListener.onCancel();
            }
        }).create().show();
    }

    /**
     * Receives the credentials entered in BasicAuthDialog when OK is pressed.
     */
    public interface OnOkListener {

        void onOk(String user, String pass);

    }

    /**
     * Called when BasicAuthDialog is closed with Cancel.
     */
    public interface OnCancelListener {

        void onCancel();

    }
}
