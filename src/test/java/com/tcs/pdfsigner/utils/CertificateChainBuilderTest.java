/*
 * Checks that CertificateChainBuilder.buildChain, given a leaf and its issuers in any order,
 * returns them leaf first, then intermediate, then root.
 */
package com.tcs.pdfsigner.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import unnamed.TestCertificates;

class CertificateChainBuilderTest {

	@Test
	void ordersIssuersFromLeafToRoot() throws Exception {
		// Three separate key pairs: each certificate is signed by the key of the one above it, and
		// the root by its own.
		KeyPair rootKeys = TestCertificates.keyPair();
		KeyPair intermediateKeys = TestCertificates.keyPair();
		KeyPair leafKeys = TestCertificates.keyPair();
		X509Certificate root = TestCertificates.selfSigned("Test Root", rootKeys);
		X509Certificate intermediate = TestCertificates.certificate("Test Intermediate",
				intermediateKeys.getPublic(), "Test Root", rootKeys.getPrivate(), true);
		X509Certificate leaf = TestCertificates.certificate("Test Leaf", leafKeys.getPublic(),
				"Test Intermediate", intermediateKeys.getPrivate(), false);

		// The issuers are passed root first, the reverse of the expected order, so copying the
		// input order cannot pass.
		assertArrayEquals(new X509Certificate[] { leaf, intermediate, root },
				CertificateChainBuilder.buildChain(leaf, new Certificate[] { root, intermediate }));
	}
}
