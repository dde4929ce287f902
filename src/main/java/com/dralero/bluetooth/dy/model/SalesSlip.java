/*
 * Declares an enum with no constants, so it has no values.
 */
package com.dralero.bluetooth.dy.model;

public enum SalesSlip {
	;
}
