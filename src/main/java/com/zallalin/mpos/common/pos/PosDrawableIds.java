/*
 * Holds one drawable resource identifier as a reassignable static int.
 */
package com.zallalin.mpos.common.pos;

/**
 * Generated resource identifiers.
 */
public final class PosDrawableIds {

    public static int iconDrawable = 2130837504;

}
