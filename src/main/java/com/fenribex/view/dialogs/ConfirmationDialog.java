package com.fenribex.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.fenribex.R;
import com.fenribex.util.UIUtils;

/**
 * Dialog with an optional title, a message and two buttons: button 1 is the negative one, button 2
 * the positive one. A positive result that returns false keeps the dialog open. Title, message and
 * button texts are saved with the instance state together with whatever subclasses write in
 * setupArgs, so a recreated dialog looks and acts like the first one.
 */
public class ConfirmationDialog extends DialogFragment {

    private Integer titleResId;
    private String title;
    private Integer messageResId;
    private String message;
    private int button1TextResId = R.string.btn_cancel;
    private int button2TextResId = R.string.btn_ok;
    private boolean singleView;

    /**
     * @param titleResId null shows no title
     */
    public ConfirmationDialog(Integer titleResId, String message) {
        this.titleResId = titleResId;
        this.message = message;
    }

    /**
     * @param titleResId null shows no title
     */
    public ConfirmationDialog(Integer titleResId, Integer messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    /**
     * For texts that the caller has already resolved.
     */
    public ConfirmationDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("titleResId"))
                titleResId = savedInstanceState.getInt("titleResId");
            if (savedInstanceState.containsKey("title"))
                title = savedInstanceState.getString("title");
            if (savedInstanceState.containsKey("messageResId"))
                messageResId = savedInstanceState.getInt("messageResId");
            if (savedInstanceState.containsKey("message"))
                message = savedInstanceState.getString("message");
            button1TextResId = savedInstanceState.getInt("button1TextResId", button1TextResId);
            button2TextResId = savedInstanceState.getInt("button2TextResId", button2TextResId);
            singleView = savedInstanceState.getBoolean("singleView", singleView);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String titleText = getTitleText();
        String messageText = getMessageText();

        if (singleView) {
            // Title and message share the message view, the dialog gets no title bar.
            if (titleText == null) {
                builder.setMessage(messageText);
            } else if (messageText == null || messageText.length() == 0) {
                builder.setMessage(titleText);
            } else {
                builder.setMessage(titleText + "\n\n" + messageText);
            }
        } else {
            if (titleText != null)
                builder.setTitle(titleText);
            if (messageText != null)
                builder.setMessage(messageText);
        }

        builder.setNegativeButton(button1TextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeResult();
            }
        });
        // The click is replaced in onStart, so the dialog only closes when onPositiveResult agrees.
        builder.setPositiveButton(button2TextResId, null);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPositiveResult()) {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setupArgs(outState);
    }

    /**
     * Back key or a tap outside the dialog.
     */
    public void onCancelDialog() {
    }

    public void onNegativeResult() {
    }

    /**
     * @return true to close the dialog
     */
    public boolean onPositiveResult() {
        return true;
    }

    public void setButton1TextResource(int resId) {
        this.button1TextResId = resId;
    }

    public void setButton2TextResource(int resId) {
        this.button2TextResId = resId;
    }

    /**
     * Shows the title as the first part of the message instead of in a title bar.
     */
    public void setSingleView(boolean singleView) {
        this.singleView = singleView;
    }

    /**
     * Writes the state that onCreate reads back. Subclasses add their own keys after calling super.
     */
    protected void setupArgs(Bundle args) {
        if (titleResId != null)
            args.putInt("titleResId", titleResId);
        if (title != null)
            args.putString("title", title);
        if (messageResId != null)
            args.putInt("messageResId", messageResId);
        if (message != null)
            args.putString("message", message);
        args.putInt("button1TextResId", button1TextResId);
        args.putInt("button2TextResId", button2TextResId);
        args.putBoolean("singleView", singleView);
    }

    /**
     * Puts a single-line text field into the dialog, 20 dp from its sides, and returns it. The id
     * lets the dialog restore the typed text after recreation.
     */
    protected EditText addTextField(AlertDialog dialog, int id, int hintResId, int inputType) {
        EditText edit = new EditText(getActivity());
        edit.setId(id);
        edit.setHint(hintResId);
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        int padding = (int) UIUtils.convertDpToPixel(20, getActivity());
        dialog.setView(edit, padding, 0, padding, 0);
        return edit;
    }

    /**
     * Allows state loss: a prompt that an async task raises after the user left must not crash.
     */
    public void showDialog(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(this, getClass().getName())
                .commitAllowingStateLoss();
    }

    private String getTitleText() {
        if (title != null)
            return title;
        return titleResId == null ? null : getString(titleResId);
    }

    private String getMessageText() {
        if (message != null)
            return message;
        return messageResId == null ? null : getString(messageResId);
    }

}
