/*
 * Builds a modal dialog whose content view is inflated once, in the constructor, with every
 * section (title, message, input field, custom view, item list, two buttons) hidden until it is
 * filled. The Builder only records values. create() makes the dialog with a fixed theme and pushes
 * each recorded value into the private setters, so the dialog is fully set up before show() runs
 * onCreate. A tap on an item or a button calls its listener first and then dismisses the dialog.
 * The exception is the positive button of a dialog with an input field, which leaves dismissal to
 * the listener.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 通用对话框：标题、消息、输入框、自定义View、列表项和两个按钮，各部分未设置时隐藏。
 * 按钮和列表项先回调监听再关闭对话框；带输入框的对话框点确定后不关闭，由监听决定何时关闭。
 */
public class MLAlertDialog extends Dialog {
    /**
     * Inflated with no parent here and attached as the content view only in onCreate, so the
     * setters can change its children before the dialog is shown.
     */
    private View rootView;
    private TextView titleView;
    private TextView messageView;
    private EditText inputView;
    private FrameLayout customPanel;
    private LinearLayout itemsPanel;
    /**
     * Set once setInputText runs; after that the positive button no longer dismisses the dialog.
     */
    private boolean hasInput;

    public MLAlertDialog(Context context, int theme) {
        super(context, theme);
        // Inflating in the constructor rather than in onCreate lets create() fill every section
        // before show() triggers onCreate.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ml_alert_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.ml_alert_title);
        messageView = (TextView) rootView.findViewById(R.id.ml_alert_message);
        inputView = (EditText) rootView.findViewById(R.id.ml_alert_input);
        customPanel = (FrameLayout) rootView.findViewById(R.id.ml_alert_custom);
        itemsPanel = (LinearLayout) rootView.findViewById(R.id.ml_alert_items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        // The width is five sixths of the screen width in pixels, e.g. 1080 px gives 900 px; the
        // height follows the content.
        getWindow().setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 5 / 6,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the row, so create() can pass an unset title without leaving
        // a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setView(View view) {
        // Clearing the panel first keeps at most one custom view in it when this is called again.
        customPanel.removeAllViews();
        if (view != null) {
            customPanel.addView(view);
        }
        // A null view both empties and hides the panel.
        customPanel.setVisibility(view == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 返回输入框（setInputText 设置过才显示）。
     */
    public EditText getInputView() {
        return inputView;
    }

    /**
     * Reachable only through Builder.create. SOFT_INPUT_STATE_VISIBLE asks the window to show the
     * keyboard, and the focus request makes it type into this field.
     */
    private void setInputText(CharSequence text, boolean showKeyboard) {
        hasInput = true;
        inputView.setVisibility(View.VISIBLE);
        inputView.setText(text);
        if (showKeyboard) {
            inputView.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Rebuilds the list with one centred row per entry, and the listener gets the entry's index,
     * e.g. a tap on the third row reports 2. An empty array leaves the panel hidden.
     */
    private void setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        itemsPanel.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.length; i++) {
            TextView itemView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, itemsPanel, false);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER);
            // Copies the loop index into a final local so that each click handler reports its own
            // position.
            final int which = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still lets the tap close the dialog.
                    if (listener != null) {
                        listener.onClick(MLAlertDialog.this, which);
                    }
                    dismiss();
                }
            });
            itemsPanel.addView(itemView);
        }
        itemsPanel.setVisibility(items.length > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the positive view for BUTTON_POSITIVE and the negative view for any other value. The
     * shared button bar is revealed as soon as either button is set, so a dialog with one button
     * shows only that one.
     */
    private void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        TextView button = (TextView) rootView.findViewById(which == BUTTON_POSITIVE ? R.id.ml_alert_positive : R.id.ml_alert_negative);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ml_alert_buttons).setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(MLAlertDialog.this, which);
                }
                // The listener runs before this check, so in an input dialog it can read the field
                // and call dismiss() itself. The negative button always closes.
                if (!(hasInput && which == BUTTON_POSITIVE)) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Holds every option until create(). Nothing touches a dialog before then, so the setters may
     * be called in any order.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private CharSequence inputText;
        private boolean inputKeyboard;
        /**
         * Kept apart from inputText so that the input field is shown even when the initial text is
         * null.
         */
        private boolean hasInput;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Cancelable by default. canceledOnTouchOutside is a boxed Boolean, so null means the
         * dialog keeps its own default.
         */
        private boolean cancelable = true;
        private Boolean canceledOnTouchOutside;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource-id overloads resolve the text through the Context and delegate to the
         * CharSequence versions.
         */
        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        /**
         * 显示输入框并填入 text；showKeyboard 为 true 时弹出时输入框获得焦点并弹出键盘。
         */
        public Builder setInputText(CharSequence text, boolean showKeyboard) {
            hasInput = true;
            inputText = text;
            inputKeyboard = showKeyboard;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        /**
         * Title and message are always passed, even when null, so unset ones are hidden; the other
         * sections are applied only when set. A button exists only if its text is non-null, so a
         * listener given without text never appears.
         */
        public MLAlertDialog create() {
            MLAlertDialog dialog = new MLAlertDialog(context, R.style.V5_AlertDialog);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (hasInput) {
                dialog.setInputText(inputText, inputKeyboard);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (items != null) {
                dialog.setItems(items, itemsListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            // Called for every dialog, so the default of true applies when setCancelable was never
            // used.
            dialog.setCancelable(cancelable);
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        /**
         * Shortcut for create() followed by show(); the returned dialog is already on screen.
         */
        public MLAlertDialog show() {
            MLAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
