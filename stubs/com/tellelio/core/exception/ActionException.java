// Stand-in for the framework's action exception; a code leads the message.
package com.tellelio.core.exception;

public class ActionException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ActionException(String message) {
		super(message);
	}

	public ActionException(Throwable cause) {
		super(cause);
	}

	public ActionException(String code, String message) {
		super(code + ": " + message);
	}

	public ActionException(String code, String message, Throwable cause) {
		super(code + ": " + message, cause);
	}
}
