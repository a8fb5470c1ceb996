/*
 * Checked base exception of the parameter services. PLMParamUnsupportedException extends it, so
 * catching this type also catches unsupported operations.
 */
package com.lanvebex.parameter_interfaces;

/**
 * Error raised by the PLM Parameter services
 */
public class PLMParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public PLMParameterException(String message) {
		super(message);
	}

	public PLMParameterException(Throwable cause) {
		super(cause);
	}

	public PLMParameterException(String message, Throwable cause) {
		super(message, cause);
	}
}
