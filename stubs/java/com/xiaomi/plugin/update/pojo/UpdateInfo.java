/*
 * Stand-in for the host app's plug-in SDK: com.xiaomi.plugin.update.pojo.UpdateInfo, a newer
 * version of the host app that can be installed.
 */
package com.xiaomi.plugin.update.pojo;

public class UpdateInfo {
    private final String version;
    private final String changelog;

    public UpdateInfo(String version, String changelog) {
        this.version = version;
        this.changelog = changelog;
    }

    public String getVersion() {
        return version;
    }

    public String getChangelog() {
        return changelog;
    }
}
