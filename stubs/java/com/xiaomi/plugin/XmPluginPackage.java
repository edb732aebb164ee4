/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.XmPluginPackage, the host's handle
 * of a loaded plug-in (its package name and its message receiver).
 */
package com.xiaomi.plugin;

public class XmPluginPackage {
    final String packageName;
    final IXmPluginMessageReceiver messageReceiver;

    public XmPluginPackage(String packageName, IXmPluginMessageReceiver messageReceiver) {
        this.packageName = packageName;
        this.messageReceiver = messageReceiver;
    }
}
