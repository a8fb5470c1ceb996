package com.lanvebex.parameter_interfaces;

/**
 * Status of a range bound. The ordinal is stored in MinRangeProperty and MaxRangeProperty:
 * keep this order.
 */
public enum PLMParm_RangeStatus {
	UNDEFINED,
	INCLUSIVE,
	EXCLUSIVE
}
