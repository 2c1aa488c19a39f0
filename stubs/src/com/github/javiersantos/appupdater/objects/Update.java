/* Stand-in for AppUpdater (not served by any registry): the version a check found. */
package com.github.javiersantos.appupdater.objects;

public class Update {

    private final String latestVersion;

    public Update(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
