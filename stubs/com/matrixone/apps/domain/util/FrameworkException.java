// Stand-in for the PLM server's API (in memory), written from its callers.
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

/** Checked exception of the domain layer. */
public class FrameworkException extends MatrixException {

	private static final long serialVersionUID = 1L;

	public FrameworkException(String message) {
		super(message);
	}
}
