/* Stand-in for AppUpdater (not served by any registry): where the latest version is read. */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
