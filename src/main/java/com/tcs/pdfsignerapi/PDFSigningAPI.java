package com.tcs.pdfsignerapi;

import javax.security.auth.x500.X500Principal;

/**
 * Helpers of the signing API.
 */
public class PDFSigningAPI {

	/**
	 * Rewrites a distinguished name. Format 2 is the form that
	 * X509Certificate.getIssuerDN().toString() gives, so the two can be compared.
	 */
	public static String convertToValidFormat(String dn, int format) {
		if (format != 2) {
			return dn;
		}
		return new X500Principal(dn).toString();
	}
}
