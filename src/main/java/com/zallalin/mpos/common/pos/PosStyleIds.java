/*
 * Holds two style resource identifiers as reassignable static int fields.
 */
package com.zallalin.mpos.common.pos;

/**
 * Generated resource identifiers.
 */
public final class PosStyleIds {

    public static int dialogTheme = 2130968576;

    public static int dialogTitleStyle = 2130968577;

}
