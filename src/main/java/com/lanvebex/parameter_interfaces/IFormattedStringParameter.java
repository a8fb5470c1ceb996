package com.lanvebex.parameter_interfaces;

import matrix.db.Context;

/**
 * A String PLM Parameter whose values follow a format pattern
 */
public interface IFormattedStringParameter {

	boolean isFormattedString(Context context) throws PLMParameterException, Exception;
}
