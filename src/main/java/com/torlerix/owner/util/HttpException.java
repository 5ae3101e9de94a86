/*
 * Checked exception carrying only a message, for failed HTTP exchanges.
 */
package com.torlerix.owner.util;

/**
 * Thrown by BaseHttpRequest when the server answers with a status other than 200, or with no body.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
