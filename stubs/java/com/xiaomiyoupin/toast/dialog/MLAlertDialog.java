/*
 * Stand-in for the outside library com.xiaomiyoupin.toast.dialog.MLAlertDialog (the shop app's
 * alert dialog), with what WeexSettingsActivity calls: a title, an input field and two buttons.
 * Built on android.app.AlertDialog; a button's listener gets this dialog.
 */
package com.xiaomiyoupin.toast.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class MLAlertDialog extends AlertDialog {
    private EditText inputView;

    protected MLAlertDialog(Context context) {
        super(context);
    }

    public EditText getInputView() {
        return inputView;
    }

    public static class Builder {
        private final Context context;
        private int titleId;
        private EditText inputView;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        /** An input field holding text; selectAll starts with the text selected. */
        public Builder setInputView(String text, boolean selectAll) {
            inputView = new EditText(context);
            inputView.setSingleLine(true);
            inputView.setText(text);
            if (selectAll) {
                inputView.selectAll();
            } else {
                inputView.setSelection(inputView.getText().length());
            }
            return this;
        }

        public EditText getInputView() {
            return inputView;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveTextId = textId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeTextId = textId;
            negativeListener = listener;
            return this;
        }

        private MLAlertDialog create() {
            MLAlertDialog dialog = new MLAlertDialog(context);
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (inputView != null) {
                dialog.inputView = inputView;
                dialog.setView(inputView);
            }
            if (positiveTextId != 0) {
                dialog.setButton(BUTTON_POSITIVE, context.getText(positiveTextId), positiveListener);
            }
            if (negativeTextId != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getText(negativeTextId), negativeListener);
            }
            return dialog;
        }

        public MLAlertDialog show() {
            MLAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
