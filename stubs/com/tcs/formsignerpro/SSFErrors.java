/*
 * Success codes are zero or positive; failure codes are negative.
 */
package com.tcs.formsignerpro;

/**
 * Stand-in for the signing SDK's result codes (the SDK cannot be had).
 */
public class SSFErrors {

	public static final Long SIGN_SUCCESS = Long.valueOf(0);
	public static final Long GET_SIGNATURE_FIELD_SUCCESS = Long.valueOf(1);
	public static final Long ADD_SIGNATURE_FIELD_SUCCESS = Long.valueOf(2);
	public static final Long ADD_IMAGE_SUCCESS = Long.valueOf(3);
	public static final Long SIGN_FAILED = Long.valueOf(-1);
	public static final Long GET_SIGNATURE_FIELD_FAILED = Long.valueOf(-2);
	public static final Long ADD_SIGNATURE_FIELD_FAILED = Long.valueOf(-3);
	public static final Long ADD_IMAGE_FAILED = Long.valueOf(-4);
}
