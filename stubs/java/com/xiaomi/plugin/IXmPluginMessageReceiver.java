/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.IXmPluginMessageReceiver, the
 * plug-in's entry point that the host calls.
 */
package com.xiaomi.plugin;

import android.content.Context;
import android.content.Intent;

public interface IXmPluginMessageReceiver {
    /** The host hands the plug-in a message; the intent's "url" extra names the page. */
    boolean handleMessage(Context context, XmPluginPackage pluginPackage, int type, Intent intent);

    /** The host asks for the plug-in's page to show in its own activity. */
    XmPluginBaseFragment newFragment(Context context, XmPluginPackage pluginPackage, Intent intent);
}
