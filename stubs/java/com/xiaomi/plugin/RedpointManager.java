/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.RedpointManager, the host's red
 * point (badge) counts, one per numbered slot. A view bound to a slot shows the slot's count
 * (as its text when it is a TextView) and hides at 0.
 */
package com.xiaomi.plugin;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RedpointManager {
    public interface RedpointListener {
        /** The counts changed: a listener binds its views again. */
        void onRefresh();
    }

    private final SparseIntArray counts = new SparseIntArray();
    private final SparseArray<View> views = new SparseArray<>();
    private final List<RedpointListener> listeners = new ArrayList<>();

    /** Sets a slot's count, shows it on the slot's view and tells the listeners. */
    public void setRedPoint(int slot, int count) {
        counts.put(slot, count);
        showCount(slot);
        for (RedpointListener listener : new ArrayList<>(listeners)) {
            listener.onRefresh();
        }
    }

    public void setRedPointView(int slot, View view) {
        views.put(slot, view);
        showCount(slot);
    }

    public void addRedPoint(RedpointListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRedPoint(RedpointListener listener) {
        listeners.remove(listener);
    }

    private void showCount(int slot) {
        View view = views.get(slot);
        if (view == null) {
            return;
        }
        int count = counts.get(slot, 0);
        if (view instanceof TextView) {
            ((TextView) view).setText(String.valueOf(count));
        }
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
