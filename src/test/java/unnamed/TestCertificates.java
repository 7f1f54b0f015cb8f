package unnamed;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Generates throw-away RSA keys and certificates for tests. Nothing made here is issued in the
 * name of the licensing CA.
 */
public class TestCertificates {

	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * A certificate for subjectKey named "CN=subjectCn", signed by issuerKey under the name
	 * "CN=issuerCn", valid from yesterday for a year, with the digitalSignature key usage and,
	 * when ca is set, the CA basic constraint.
	 */
	public static X509Certificate certificate(String subjectCn, PublicKey subjectKey,
			String issuerCn, PrivateKey issuerKey, boolean ca) throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				new X500Name("CN=" + issuerCn), BigInteger.valueOf(serial.incrementAndGet()),
				new Date(now - 86400000L), new Date(now + 365L * 86400000L),
				new X500Name("CN=" + subjectCn), subjectKey);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca
				? KeyUsage.digitalSignature | KeyUsage.keyCertSign
				: KeyUsage.digitalSignature));
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/**
	 * A self-signed certificate for keys.
	 */
	public static X509Certificate selfSigned(String cn, KeyPair keys) throws Exception {
		return certificate(cn, keys.getPublic(), cn, keys.getPrivate(), true);
	}
}
