package com.tcs.formsignerpro;

/**
 * Stand-in for the signing SDK's response type (the SDK cannot be had): an error code from
 * SSFErrors and a message.
 */
public class Response {

	private final long error;
	private final String message;

	public Response(Long error, String message) {
		this.error = error.longValue();
		this.message = message;
	}

	public long getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
