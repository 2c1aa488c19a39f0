/* Stand-in for MaterialStyledDialogs (not served by any registry): the dialog's header style. */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON
}
