/*
 * Toast-like dialog whose builder-style setters only store values, except setMessage,
 * setMessageRes and setGravity, which write to the views or window at once. show() reads type,
 * icon, display mode and duration, so those setters must run before it. A main-looper handler
 * closes the dialog after the chosen delay. Every dismissal, timed or not, cancels a pending timer
 * and then tells the optional listener.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 类似 Toast 的提示框：可选图标（或忙碌转圈）加一行消息。
 * 时长 1（短）和 2（长）由本框自己计时关闭；其它时长由调用方计时（如通用 ToastManager）。
 * 显示模式 2 是忙碌转圈，一直显示到被关闭。
 */
public class IndicatorDialog extends Dialog {
    /**
     * Auto-close delays: duration 1 uses SHORT_MILLIS and duration 2 uses LONG_MILLIS.
     */
    private static final long SHORT_MILLIS = 2000L;
    private static final long LONG_MILLIS = 3500L;

    private ImageView iconView;
    private View progressView;
    private TextView messageView;
    /**
     * These defaults give a plain message that has no icon unless one is set and closes itself
     * after SHORT_MILLIS.
     */
    private int type = 1;
    private int iconRes;
    private int duration = 1;
    private int displayMode = 1;
    private OnIndicatorDialogDismissListener dismissListener;
    /**
     * Bound to the main looper, so the timed dismiss always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public interface OnIndicatorDialogDismissListener {
        void onDismiss(IndicatorDialog indicatorDialog);
    }

    public IndicatorDialog(Context context) {
        super(context, R.style.IndicatorDialog);
        // The child views are looked up once and kept, so the message can be set before show().
        View view = LayoutInflater.from(getContext()).inflate(R.layout.indicator_dialog, null);
        iconView = (ImageView) view.findViewById(R.id.indicator_icon);
        progressView = view.findViewById(R.id.indicator_progress);
        messageView = (TextView) view.findViewById(R.id.indicator_message);
        setContentView(view);
        // 插件的 context 不是 Activity，没有窗口令牌，只能作为悬浮窗显示。
        if (!(context instanceof Activity)) {
            // Apps may not use TYPE_TOAST windows from Android O on, so O and later use
            // TYPE_APPLICATION_OVERLAY instead.
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST);
        }
        // Registered once on the base class.
        // setOnDismissListener(OnIndicatorDialogDismissListener) only stores the listener this
        // forwards to and never replaces this hook.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(dismissRunnable);
                if (dismissListener != null) {
                    dismissListener.onDismiss(IndicatorDialog.this);
                }
            }
        });
    }

    public static void showMessage(Context context, int messageRes) {
        // Uses all defaults: a message without an icon that closes after SHORT_MILLIS.
        new IndicatorDialog(context).setMessageRes(messageRes).show();
    }

    /**
     * 2 显示成功图标，3 显示提醒图标，其它类型只显示 setIcon 给的图标。
     */
    public IndicatorDialog setType(int type) {
        this.type = type;
        return this;
    }

    public IndicatorDialog setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public IndicatorDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public IndicatorDialog setMessageRes(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }

    public IndicatorDialog setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public IndicatorDialog setGravity(int gravity) {
        getWindow().setGravity(gravity);
        return this;
    }

    public IndicatorDialog setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    public IndicatorDialog setOnDismissListener(OnIndicatorDialogDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public void show() {
        // An icon from setIcon always wins; only when none was set do types 2 and 3 pick their
        // built-in icon. So setType(3) alone shows common_warning, while setType(3).setIcon(x)
        // shows x.
        int icon = iconRes;
        if (icon == 0 && type == 2) {
            icon = R.drawable.common_done;
        } else if (icon == 0 && type == 3) {
            icon = R.drawable.common_warning;
        }
        // Busy mode shows only the spinner and hides any icon, even one that was set.
        boolean busy = displayMode == 2;
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        iconView.setVisibility(!busy && icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        super.show();
        // Clears any pending close first, so calling show() again restarts the timer instead of
        // letting an older one close the new showing.
        handler.removeCallbacks(dismissRunnable);
        // Busy mode never closes itself, and durations other than 1 or 2, such as 0, leave closing
        // to the caller; setDuration(2) closes after 3500 ms.
        if (!busy && (duration == 1 || duration == 2)) {
            handler.postDelayed(dismissRunnable, duration == 2 ? LONG_MILLIS : SHORT_MILLIS);
        }
    }
}
