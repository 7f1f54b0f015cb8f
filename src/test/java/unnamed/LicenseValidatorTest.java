/*
 * Checks that LicenseValidator refuses broken or unverifiable licence texts with the matching
 * message from LicenseConstants. It also checks that, without a validated licence, the signer
 * refuses certificates and PDFSigner cannot be loaded. Licences are built as newline-joined
 * KEY=VALUE lines. Every refusal also asserts that getLicenseCategory stays null, the same state
 * certificatesAreRefusedWithoutValidatedLicence starts from.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.tcs.pdfsigner.signer.CertificateSelector;

/**
 * License refusals, and what the signer does while no license has been validated. No test here
 * makes a license that could pass.
 */
class LicenseValidatorTest implements LicenseConstants {

	@TempDir
	Path tempDir;

	/**
	 * Lines are joined with a newline between them and none at the end, then encoded as UTF-8.
	 */
	private static byte[] licence(String... lines) {
		return String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
	}

	private static void assertRefused(byte[] licence, String expectedMessage) {
		// load and validate both run inside the lambda, so a refusal thrown by either step counts.
		SigningException e = assertThrows(SigningException.class, () -> {
			LicenseValidator.load(licence);
			LicenseValidator.validate();
		});
		assertEquals(expectedMessage, e.getMessage());
		assertNull(LicenseValidator.getLicenseCategory());
	}

	@Test
	void refusesWrongEntries() {
		// Cases in order: VERSION 1.40 instead of 1.4, an unknown DEPENDENCY value, and a
		// time-bound licence whose period has ended.
		assertRefused(licence("VERSION=1.40", "DEPENDENCY=T", "TIMEBOUND=N"), ERR_INVALID_LICENSE);
		assertRefused(licence("VERSION=1.4", "DEPENDENCY=X", "TIMEBOUND=N"), ERR_INVALID_DEPENDENCY);
		assertRefused(licence("VERSION=1.4", "DEPENDENCY=I", "TIMEBOUND=Y", "START=2000-01-01",
				"END=2001-01-31"), ERR_LICENSE_EXPIRED);
	}

	@Test
	void refusesSignatureThatDoesNotVerify() throws Exception {
		X509Certificate certificate = TestCertificates.selfSigned("License Test",
				TestCertificates.keyPair());
		// The signature is 256 random bytes, seeded with 7 so each run uses the same bytes, and is
		// expected not to verify against the self-signed certificate.
		byte[] garbage = new byte[256];
		new Random(7).nextBytes(garbage);
		// Line breaks are stripped so each Base64 value stays on its single KEY=VALUE line.
		assertRefused(licence("VERSION=1.4", "DEPENDENCY=T", "TIMEBOUND=N",
				"CERTIFICATE=" + Base64.encode(certificate.getEncoded()).replace("\n", ""),
				"SIGNATURE=" + Base64.encode(garbage).replace("\n", "")), ERR_INVALID_LICENSE);
	}

	@Test
	void refusesCorruptedInput() {
		// Null, empty, a line without '=' and an undecodable CERTIFICATE value all count as
		// corrupted rather than invalid.
		assertRefused(null, ERR_LICENSE_CORRUPTED);
		assertRefused(new byte[0], ERR_LICENSE_CORRUPTED);
		assertRefused(licence("VERSION=1.4", "DEPENDENCY T"), ERR_LICENSE_CORRUPTED);
		assertRefused(licence("VERSION=1.4", "DEPENDENCY=T", "TIMEBOUND=N", "CERTIFICATE=%%",
				"SIGNATURE=AAAA"), ERR_LICENSE_CORRUPTED);
	}

	@Test
	void certificatesAreRefusedWithoutValidatedLicence() throws Exception {
		assertNull(LicenseValidator.getLicenseCategory());
		KeyPair keys = TestCertificates.keyPair();
		X509Certificate certificate = TestCertificates.certificate("Signer", keys.getPublic(),
				"Signer", keys.getPrivate(), false);
		KeyStore pfx = KeyStore.getInstance("PKCS12");
		// Loading with a null stream and password creates an empty PKCS12 store to add the test
		// key to.
		pfx.load(null, null);
		pfx.setKeyEntry("signer", keys.getPrivate(), "secret".toCharArray(),
				new Certificate[] { certificate });
		String pfxPath = tempDir.resolve("signer.pfx").toString();
		try (OutputStream out = new FileOutputStream(pfxPath)) {
			pfx.store(out, "secret".toCharArray());
		}

		// loadCertificates is expected to return -1 for a readable PKCS12 file while no licence is
		// validated.
		assertEquals(-1, new CertificateSelector().loadCertificates("PKCS12", pfxPath, "secret",
				true, false, null));
		SigningException e = assertThrows(SigningException.class, () -> CertificateSelector
				.isCertificateEligible(certificate, null, "Signing", "PKCS12"));
		assertEquals("License File Tampered", e.getMessage());
	}

	@Test
	void signerDoesNotLoadWithoutLicenceFile() {
		assertNull(getClass().getClassLoader().getResource("fspi.lic"));
		// Class.forName runs PDFSigner's static initializer, whose failure arrives wrapped in
		// ExceptionInInitializerError with the licence message on its cause.
		ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
				() -> Class.forName("com.tcs.pdfsigner.signer.PDFSigner"));
		assertTrue(e.getCause().getMessage().startsWith("License Validation failed"));
	}
}
