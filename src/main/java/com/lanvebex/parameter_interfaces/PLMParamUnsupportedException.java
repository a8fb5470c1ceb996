package com.lanvebex.parameter_interfaces;

/**
 * Raised when a PLM Parameter does not support the requested operation
 */
public class PLMParamUnsupportedException extends PLMParameterException {

	private static final long serialVersionUID = 1L;

	public PLMParamUnsupportedException(String message) {
		super(message);
	}

	public PLMParamUnsupportedException(Throwable cause) {
		super(cause);
	}
}
