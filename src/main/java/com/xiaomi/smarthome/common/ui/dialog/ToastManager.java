/*
 * Shows toast-style IndicatorDialog popups one at a time, queueing the rest in arrival order.
 * Public calls build a ToastData with a fresh id and post a message, and the handler then queues
 * it and shows the head when nothing is showing. A shown toast gets a timed dismiss message unless
 * its duration is 1 or 2. Timed, cancelled or dialog-reported dismissal clears currentToast and
 * posts a show-next message. The queue and current-toast fields are changed from handler callbacks
 * on the main thread, so callers on other threads only post messages.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.common.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ToastManager implements IndicatorDialog.OnIndicatorDialogDismissListener {
    /**
     * Bound to the main looper so every queue change and dialog call runs on the UI thread
     * whatever the caller's thread.
     */
    private Handler handler = new ToastHandler(Looper.getMainLooper());
    private IndicatorDialog indicatorDialog;
    private ToastData currentToast;
    private List<ToastData> toastQueue = new ArrayList<>();

    /**
     * The singleton is created on the first getInstance call, guarded by class initialization.
     */
    private static class InstanceHolder {
        private static final ToastManager instance = new ToastManager();
    }

    /**
     * Static, so it refers to the singleton instead of holding an outer reference, and it drops
     * messages whose obj has the wrong type.
     */
    private static class ToastHandler extends Handler {
        public ToastHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ENQUEUE_TOAST_FLAG) {
                if (msg.obj instanceof ToastData) {
                    ToastManager.getInstance().addToQueue((ToastData) msg.obj);
                }
            } else if (msg.what == SHOW_NEXT_TOAST_FLAG) {
                ToastManager.getInstance().showNextToast();
            } else if (msg.what == DISMISS_TOAST_FLAG) {
                if(msg.obj instanceof ToastData) {
                    ToastManager.getInstance().dismissToast((ToastData) msg.obj);
                }
            } else if (msg.what == DIALOG_DISMISSED) {
                if(msg.obj instanceof IndicatorDialog) {
                    ToastManager.getInstance().handleDialogDismissed((IndicatorDialog) msg.obj);
                }
            } else if (msg.what == MSG_REMOVE_TOAST_BY_ID) {
                // cancelToast boxes the id into msg.obj; ids start at 1, so non-positive ids are
                // ignored.
                if(msg.obj != null && (int) msg.obj > 0) {
                    ToastManager.getInstance().removeToastById((int) msg.obj);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private static class ToastData {
        private static final AtomicInteger sequence = new AtomicInteger();

        /**
         * Weak, so a queued toast doesn't keep its Context alive; pollToast skips entries whose
         * context has been collected.
         */
        WeakReference<Context> contextRef;
        int duration = 5;
        int type = 1;
        int gravity = 0;
        String text;
        final int id;

        ToastData(Context context, String text, int duration, int type) {
            this.contextRef = new WeakReference<Context>(context);
            this.duration = duration;
            this.type = type;
            this.text = text;
            this.id = sequence.incrementAndGet();
        }

        /**
         * Ignores id and context: two "Saved" toasts with duration 5 and type 1 match, so repeats
         * can be collapsed.
         */
        boolean matches(ToastData data) {
            if (data == null) {
                return false;
            }
            if (duration == data.duration
                    && this.type == data.type && this.gravity == data.gravity) {
                return TextUtils.equals(this.text, data.text);
            }
            return false;
        }
    }
    private ToastManager() {
    }

    public static ToastManager getInstance() {
        return InstanceHolder.instance;
    }

    public int showToastById(Context context, int stringId) {
        return showToast(context, context.getString(stringId));
    }

    public int showToast(Context context, String string) {
        return showToastWithDuration(context, string, 5);
    }

    /**
     * Type is 2 if the text contains the ok-mark string, else 3 if it contains either error mark,
     * else 1; empty or null text stays 1.
     */
    public int showToastWithDuration(Context context, String string, int duration) {
        // 1: normal, 2: ok mark found, 3: error mark found
        int type = 1;
        if (!TextUtils.isEmpty(string)) {
            if (TextUtils.indexOf(string,
                    context.getResources().getString(R.string.toast_ok_mark)) != -1) {
                type = 2;
            } else if (TextUtils.indexOf(string,
                    context.getResources().getString(R.string.toast_error_mark)) != -1
                    || TextUtils.indexOf(string,
                    context.getResources().getString(R.string.toast_error_mark_2)) != -1) {
                type = 3;
            }
        }

        return enqueueToast(context, string, duration, type);
    }

    /**
     * Returns the id before the handler has queued the toast, so it can be passed to cancelToast
     * right away.
     */
    public int enqueueToast(Context context, String string, int duration, int type) {
        ToastData data = new ToastData(context, string, duration, type);
        handler.obtainMessage(ENQUEUE_TOAST_FLAG, data).sendToTarget();
        return data.id;
    }

    public void cancelToast(int toastId) {
        handler.obtainMessage(MSG_REMOVE_TOAST_BY_ID, toastId).sendToTarget();
    }

    /**
     * A showing toast has its pending timed dismiss dropped and an immediate one posted; otherwise
     * the first queued entry with that id is removed, and an unknown id does nothing.
     */
    private void removeToastById(int toastId) {
        if(currentToast != null && currentToast.id == toastId) {
            handler.removeMessages(DISMISS_TOAST_FLAG);
            handler.obtainMessage(DISMISS_TOAST_FLAG, currentToast).sendToTarget();
        } else if(!toastQueue.isEmpty()) {
            int index = -1;
            for(int i=0;i<toastQueue.size();i++) {
                if(toastQueue.get(i).id == toastId) {
                    index = i;
                    break;
                }
            }
            if(index != -1) {
                toastQueue.remove(index);
            }
        }
    }

    private void addToQueue(ToastData toastData) {
        if (toastData == null) {
            return ;
        }

        toastQueue.add(toastData);
        // Posted rather than called directly, so showing runs after messages already pending.
        handler.obtainMessage(SHOW_NEXT_TOAST_FLAG).sendToTarget();
    }

    private ToastData peekToast() {
        if (toastQueue.isEmpty()) {
            return null;
        }
        return toastQueue.get(0);
    }

    /**
     * Pops from the head, skipping entries whose context is gone, then drops following entries
     * that match the chosen one: queue [A, A, B, A] returns A and leaves [B, A].
     */
    private ToastData pollToast() {
        ToastData data = null;
        while (!toastQueue.isEmpty()) {
            data=toastQueue.get(0);
            toastQueue.remove(0);
            if (data.contextRef.get() != null) {
                break;
            }
        }
        if (data != null) {
            while(!toastQueue.isEmpty()) {
                ToastData t = toastQueue.get(0);
                if (data.matches(t)) {
                    toastQueue.remove(0);
                } else {
                    break;
                }
            }
        }
        return data;
    }

    private void showNextToast() {
        try {
            if (toastQueue.isEmpty()) {
                return;
            }

            ToastData data = peekToast();
            if (data == null) {
                return ;
            }

            // A different head waits for the dismiss path to post show-next, while a matching head
            // replaces the showing dialog.
            if (currentToast != null) {
                if (currentToast.matches(data)) {
                    if(indicatorDialog != null) {
                        // Any dismissal reported through onDismiss arrives later as a message
                        // naming this old dialog, which handleDialogDismissed ignores once
                        // indicatorDialog points at the new one.
                        indicatorDialog.dismiss();
                    }
                } else {
                    return ;
                }
            }

            currentToast = pollToast();
            indicatorDialog = new IndicatorDialog(currentToast.contextRef.get())
                    .setMessage(currentToast.text).setDuration(currentToast.duration)
                    .setType(currentToast.type)
                    .setOnDismissListener(this);
            if (currentToast.gravity != 0) {
                indicatorDialog.setGravity(currentToast.gravity);
            }
            indicatorDialog.show();
            // For other durations, including the default 5, the toast is closed by a
            // DISMISS_TOAST_FLAG message 2500 ms later.
            if(currentToast.duration != 1 && currentToast.duration != 2) {
                handler.sendMessageDelayed(handler.obtainMessage(DISMISS_TOAST_FLAG, currentToast), 2500L);
            }
        } catch (Exception e) {
            // Routed through onDismiss so handleDialogDismissed clears the current toast and posts
            // show-next, keeping the queue moving.
            e.printStackTrace();
            //show toast error ,just handle dialog dismiss
            onDismiss(indicatorDialog);
        }
    }

    /**
     * Clears state only when the given toast is still current, so a stale timed dismiss for an
     * earlier toast just triggers show-next.
     */
    public void dismissToast(ToastData toastData) {
        if (toastData == currentToast) {
            if(indicatorDialog != null){
                indicatorDialog.dismiss();
            }
            indicatorDialog = null;
            currentToast = null;
        }
        handler.obtainMessage(SHOW_NEXT_TOAST_FLAG).sendToTarget();
    }

    /**
     * The handler tells its messages apart only by these what codes, so each must stay distinct.
     */
    private static final int ENQUEUE_TOAST_FLAG = 10000;
    private static final int SHOW_NEXT_TOAST_FLAG = 10001;
    private static final int DISMISS_TOAST_FLAG = 10002;
    private static final int DIALOG_DISMISSED = 10003;
    private static final int MSG_REMOVE_TOAST_BY_ID = 10004;
    @Override
    public void onDismiss(IndicatorDialog indicatorDialog) {
        handler.obtainMessage(DIALOG_DISMISSED, indicatorDialog).sendToTarget();
    }

    private void handleDialogDismissed(IndicatorDialog indicatorDialog) {
        // Acts when the dismissed dialog is the current one, or when no dialog is recorded but a
        // toast is still current; dismissals of older dialogs are ignored.
        if((this.indicatorDialog == indicatorDialog) || ((this.indicatorDialog == null) && (currentToast != null ))) {
            this.indicatorDialog = null;
            currentToast = null;
            // Drops the pending timed dismiss of the toast just closed, so it can't post a second
            // show-next.
            handler.removeMessages(DISMISS_TOAST_FLAG);
            handler.obtainMessage(SHOW_NEXT_TOAST_FLAG).sendToTarget();
        }
    }
}
