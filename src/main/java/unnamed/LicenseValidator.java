package unnamed;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import com.tcs.pdfsigner.signer.SignerConstants;

/**
 * Reads and checks the product license, and checks signer certificates against the license
 * category. The license is text of KEY=VALUE lines. SIGNATURE holds the base64 signature, made
 * with the key of the base64 DER certificate in CERTIFICATE, over all other lines in file order
 * joined by "\n". Dates are yyyy-MM-dd. All state is static, so one license serves the whole
 * application.
 */
public class LicenseValidator implements LicenseConstants {

	/**
	 * Entries of the loaded license, or null when none is loaded.
	 */
	private static Map<String, String> entries = null;

	/**
	 * The text the license signature covers.
	 */
	private static String signedText = null;

	/**
	 * DEPENDENCY of the validated license; null until validate succeeds.
	 */
	private static String licenseCategory = null;

	/**
	 * Parses the license text. Blank lines are skipped; any other line without '=' makes the
	 * license corrupted. Keys and values are trimmed. Loading clears an earlier validation.
	 */
	public static void load(byte[] license) throws SigningException {
		entries = null;
		signedText = null;
		licenseCategory = null;
		if (license == null || license.length == 0)
			throw new SigningException(ERR_LICENSE_CORRUPTED);

		Map<String, String> parsed = new HashMap<String, String>();
		List<String> signedLines = new ArrayList<String>();
		for (String line : new String(license, StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.trim().length() == 0)
				continue;
			int separator = line.indexOf('=');
			if (separator < 0)
				throw new SigningException(ERR_LICENSE_CORRUPTED);
			String key = line.substring(0, separator).trim();
			String value = line.substring(separator + 1).trim();
			parsed.put(key, value);
			if (!key.equals(KEY_SIGNATURE))
				signedLines.add(key + "=" + value);
		}
		if (parsed.isEmpty())
			throw new SigningException(ERR_LICENSE_CORRUPTED);
		entries = parsed;
		signedText = String.join("\n", signedLines);
	}

	/**
	 * Checks the loaded license: version, dependency, validity period when TIMEBOUND is Y, then
	 * the signature, then the issuer of the license certificate. Throws SigningException with
	 * the matching ERR_ text on the first failure. Only a license passing every check sets the
	 * license category.
	 */
	public static void validate() throws SigningException {
		licenseCategory = null;
		if (entries == null)
			throw new SigningException(ERR_LICENSE_CORRUPTED);

		String version = value(KEY_VERSION);
		if (version == null)
			throw new SigningException(ERR_NULL_PRODUCT_VERSION);
		if (!version.equals(SUPPORTED_VERSION))
			throw new SigningException(ERR_INVALID_LICENSE);

		String dependency = value(KEY_DEPENDENCY);
		if (dependency == null)
			throw new SigningException(ERR_NULL_DEPENDENCY);
		if (!(dependency.equals(FLAG_T) || dependency.equals(FLAG_I) || dependency.equals(FLAG_D)))
			throw new SigningException(ERR_INVALID_DEPENDENCY);

		if (FLAG_Y.equals(value(KEY_TIMEBOUND)))
			checkPeriod();

		X509Certificate licenseCertificate = verifySignature();

		if (!CA_ISSUER_NAME.equals(commonName(licenseCertificate.getIssuerX500Principal())))
			throw new SigningException(ERR_ISSUER_UNVERIFIED);

		licenseCategory = dependency;
	}

	/**
	 * Returns T, I or D from a validated license, or null when no license has passed validate.
	 */
	public static String getLicenseCategory() {
		return licenseCategory;
	}

	/**
	 * For category T: the chain, ordered from the certificate to its root, must end at a
	 * certificate issued by CA_ISSUER_NAME.
	 */
	public static void validateCaIssuedCertificate(X509Certificate certificate,
			X509Certificate[] certificateChain) throws SigningException {
		if (certificate == null || certificateChain == null || certificateChain.length == 0)
			throw new SigningException(ERR_CERT_NOT_CA_DEPENDENT);
		X509Certificate last = certificateChain[certificateChain.length - 1];
		if (last == null || !CA_ISSUER_NAME.equals(commonName(last.getIssuerX500Principal())))
			throw new SigningException(ERR_CERT_NOT_CA_DEPENDENT);
	}

	/**
	 * For category D: the certificate must pass validateCaIssuedCertificate and carry the demo
	 * common name.
	 */
	public static void validateDemoCertificate(X509Certificate certificate,
			X509Certificate[] certificateChain) throws SigningException {
		validateCaIssuedCertificate(certificate, certificateChain);
		if (!SignerConstants.DEMO_NAME.equals(commonName(certificate.getSubjectX500Principal())))
			throw new SigningException(ERR_CERT_EVALUATION_ONLY);
	}

	/**
	 * The entry for key, with an empty value counted as missing.
	 */
	private static String value(String key) {
		String value = entries.get(key);
		if (value == null || value.length() == 0)
			return null;
		return value;
	}

	/**
	 * Both START and END are required; today must lie within them, both days included.
	 */
	private static void checkPeriod() throws SigningException {
		String start = value(KEY_START);
		if (start == null)
			throw new SigningException(ERR_NULL_START_DATE);
		String end = value(KEY_END);
		if (end == null)
			throw new SigningException(ERR_NULL_END_DATE);
		LocalDate startDate;
		LocalDate endDate;
		try {
			// ISO_LOCAL_DATE, which LocalDate.parse uses, is strict: yyyy-MM-dd with real days.
			startDate = LocalDate.parse(start);
			endDate = LocalDate.parse(end);
		} catch (DateTimeParseException e) {
			throw new SigningException(ERR_INVALID_DATE);
		}
		LocalDate today = LocalDate.now();
		if (today.isBefore(startDate))
			throw new SigningException(ERR_LICENSE_NOT_YET_VALID);
		if (today.isAfter(endDate))
			throw new SigningException(ERR_LICENSE_EXPIRED);
	}

	/**
	 * Verifies SIGNATURE over the signed text with the key of CERTIFICATE and returns that
	 * certificate.
	 */
	private static X509Certificate verifySignature() throws SigningException {
		String certificateText = value(KEY_CERTIFICATE);
		String signatureText = value(KEY_SIGNATURE);
		if (certificateText == null || signatureText == null)
			throw new SigningException(ERR_LICENSE_CORRUPTED);
		byte[] certificateBytes = Base64.decode(certificateText);
		byte[] signatureBytes = Base64.decode(signatureText);
		if (certificateBytes == null || signatureBytes == null)
			throw new SigningException(ERR_LICENSE_CORRUPTED);

		X509Certificate certificate;
		try {
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certificateBytes));
		} catch (CertificateException e) {
			throw new SigningException(ERR_LICENSE_CORRUPTED);
		}

		try {
			PublicKey key = certificate.getPublicKey();
			// The JCA names EC signatures ECDSA; RSA and DSA keep the key's own name.
			String keyAlgorithm = key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm();
			Signature signature = Signature.getInstance("SHA256with" + keyAlgorithm);
			signature.initVerify(key);
			signature.update(signedText.getBytes(StandardCharsets.UTF_8));
			if (!signature.verify(signatureBytes))
				throw new SigningException(ERR_INVALID_LICENSE);
		} catch (GeneralSecurityException e) {
			throw new SigningException(ERR_INVALID_LICENSE);
		}
		return certificate;
	}

	/**
	 * The most specific CN of name, or null when it has none.
	 */
	private static String commonName(X500Principal name) {
		String commonName = null;
		try {
			// LdapName lists the RDNs from the root down, so the last CN found is the leftmost.
			for (Rdn rdn : new LdapName(name.getName()).getRdns()) {
				if (rdn.getType().equalsIgnoreCase("CN"))
					commonName = rdn.getValue().toString();
			}
		} catch (InvalidNameException e) {
			return null;
		}
		return commonName;
	}
}
