package com.tcs.pdfsigner.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Constructs the chain of certificate starting from X509 client certificate to
 * the root certificate.
 */
public class CertificateChainBuilder {

	/**
	 * Builds a list of certificates starting from X509 certificate to the root
	 * certificate.
	 */
	public static X509Certificate[] buildChain(X509Certificate certificate,
			Certificate[] chainCertificates) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			CertificateException {
		// The list is copied because issuers are removed as they are used, and Arrays.asList
		// cannot remove.
		return buildChainFrom(certificate, new LinkedList(Arrays
				.asList(chainCertificates)));
	}

	/**
	 * Iterates through the list to build an array of X509Certificate objects.
	 * The issuer of each certificate is searched for in the remaining
	 * certificates, so their order does not matter.
	 * 
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	private static X509Certificate[] buildChainFrom(X509Certificate startCert,
			Collection remainingCerts) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			CertificateException {
		// The chain always starts with the given certificate. It ends at a self-signed one or
		// wherever no remaining issuer verifies.
		LinkedList chain = new LinkedList();
		chain.add(startCert);
		boolean found = true;
		while (found) {
			found = false;
			X509Certificate cert = (X509Certificate) chain.getLast();
			try {
				// a self-signed certificate ends the chain
				cert.verify((cert.getPublicKey()));
				break;
			} catch (SignatureException ex) {
			}

			for (Iterator i = remainingCerts.iterator(); i.hasNext();) {
				X509Certificate potentialIssuer = (X509Certificate) i.next();

				try {
					// Only signature and arithmetic failures skip a candidate; other exceptions
					// propagate to the caller.
					cert.verify((potentialIssuer.getPublicKey()));

					chain.add(potentialIssuer);
					found = true;
					// Each certificate is used at most once, which ensures the loop ends.
					i.remove();
					break;
				} catch (SignatureException ex) {
				} catch (ArithmeticException e) {
				}
			}
		}
		X509Certificate[] certChain = new X509Certificate[chain.size()];
		chain.toArray(certChain);
		return certChain;
	}
}
