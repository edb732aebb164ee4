/*
 * Stand-in for the host app's plug-in base library: com.xiaomi.pluginbase.LayoutInflaterManager,
 * which gives the inflater for the plug-in's resources. The plug-in's resources are the app's own
 * here, so it is LayoutInflater.from(context).
 */
package com.xiaomi.pluginbase;

import android.content.Context;
import android.view.LayoutInflater;

public class LayoutInflaterManager {
    private static final LayoutInflaterManager INSTANCE = new LayoutInflaterManager();

    public static LayoutInflaterManager getInstance() {
        return INSTANCE;
    }

    public LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
