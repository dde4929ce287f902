/*
 * Declares a final class that has no fields or methods.
 */
package com.zallalin.mpos.common.pos;

public final class PosEmptyIds {
}
