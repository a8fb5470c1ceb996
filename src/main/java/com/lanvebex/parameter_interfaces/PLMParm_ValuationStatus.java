package com.lanvebex.parameter_interfaces;

/**
 * Result of a valuation of a PLM Parameter
 */
public enum PLMParm_ValuationStatus {
	VALUATION_OK,
	UNAUTHORIZED,
	OUT_OF_RANGE,
	INVALID_RANGE,
	AUTH_DUPLICATES,
	BAD_STRING_FORMAT,
	BAD_AUTH_VALUES_SIZE
}
