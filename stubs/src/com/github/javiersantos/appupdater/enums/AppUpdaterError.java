/* Stand-in for AppUpdater (not served by any registry): why a check found no answer. */
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    VERSION_NOT_FOUND
}
