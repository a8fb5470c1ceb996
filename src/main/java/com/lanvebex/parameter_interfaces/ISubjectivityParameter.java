package com.lanvebex.parameter_interfaces;

import matrix.db.Context;

/**
 * A String PLM Parameter valuated with ordered qualitative values
 */
public interface ISubjectivityParameter {

	/**
	 * Default qualitative values, from the lowest to the highest
	 */
	String[] defaultSubjectiveValues = { "Low", "Medium", "High" };

	boolean isSubjective(Context context) throws PLMParamUnsupportedException, Exception;
}
