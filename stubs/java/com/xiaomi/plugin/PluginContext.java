/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.PluginContext, the plug-in's
 * context. The host loads the plug-in into its own process and resources, so it wraps the host
 * context.
 */
package com.xiaomi.plugin;

import android.content.Context;
import android.content.ContextWrapper;

public class PluginContext extends ContextWrapper {
    public PluginContext(Context base, XmPluginPackage pluginPackage) {
        super(base);
    }
}
