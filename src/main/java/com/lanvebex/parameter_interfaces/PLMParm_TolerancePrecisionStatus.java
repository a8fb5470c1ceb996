package com.lanvebex.parameter_interfaces;

/**
 * Status of a tolerance or a precision: set or not, percentage or absolute.
 * A new status reads as set and as a percentage.
 */
public class PLMParm_TolerancePrecisionStatus {

	public enum TolerancePrecisionStatus {
		UNDEFINED,
		ISSET
	}

	public enum PercentageStatus {
		PERCENTAGE,
		ABSOLUTE
	}

	public TolerancePrecisionStatus _isSetStatus = TolerancePrecisionStatus.ISSET;
	public PercentageStatus _percentageStatus = PercentageStatus.PERCENTAGE;
}
