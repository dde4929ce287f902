/*
 * Holds three string resource identifiers as reassignable static int fields.
 */
package com.zallalin.mpos.common.pos;

/**
 * Generated resource identifiers.
 */
public final class PosStringIds {

    public static int buttonText = 2131034114;

    public static int cancelText = 2131034112;

    public static int confirmText = 2131034113;

}
