/*
 * Holds one layout resource identifier as a reassignable static int.
 */
package com.zallalin.mpos.common.pos;

/**
 * Generated resource identifiers.
 */
public final class PosLayoutIds {

    public static int itemLayout = 2130903040;

}
