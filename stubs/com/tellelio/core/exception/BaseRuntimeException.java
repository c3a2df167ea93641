// Stand-in for the framework's unchecked exception.
package com.tellelio.core.exception;

public class BaseRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseRuntimeException(String message) {
		super(message);
	}
}
