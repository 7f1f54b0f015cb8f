/*
 * Runs signing end to end on small PDFs built in memory. Before any test, keytool generates a
 * PKCS12 keystore, and its path is published as the luna.keystore system property. PDFs are then
 * signed in three ways: through PdfSigner (file, byte and prepare-only paths), through
 * PdfStamper.signDocument with a PFX and a parameter Hashtable, and through a SunPKCS11 token when
 * SoftHSM2 is present. Each result is reopened with PdfReader and checked through AcroFields for
 * field names, pages, rectangles, reason, location and PKCS7 verification. All tests share one
 * static temp directory, and sign reuses fixed file names in it.
 */
package com.tcs.pdfsigner.signer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsigner.utils.SignerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.SignerContext;

/**
 * Signing through PdfSigner and PdfStamper with the HSM stand-in, a PFX and a SoftHSM2 token.
 */
class PdfSignerTest {

	@TempDir
	static Path dir;

	/**
	 * The PKCS12 file written once by makeKeystore and read again by the prepare-only, PFX and
	 * PKCS11 tests.
	 */
	static File keystore;

	@BeforeAll
	static void makeKeystore() throws Exception {
		keystore = dir.resolve("signer.p12").toFile();
		// Uses the running JDK's keytool to generate a 2048-bit RSA key pair with a self-signed
		// certificate under alias signer, valid for 30 days, in a PKCS12 store.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=HSM Signer, O=Test",
				"-validity", "30", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// A nonzero exit code means no keystore was made, so the class stops here instead of
		// failing later in every signing test for an unrelated reason.
		assertEquals(0, keytool.waitFor());
		// Set before any test signs with the HSMSafeNet store type, and left set for the whole
		// run.
		System.setProperty("luna.keystore", keystore.getPath());
	}

	/**
	 * Adds one paragraph per page and calls newPage after each; the tests rely on pdf(n) having
	 * exactly n pages, for example three for pdf(3), not a trailing blank one.
	 */
	static byte[] pdf(int pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		for (int page = 1; page <= pages; page++) {
			document.add(new Paragraph("Page " + page));
			document.newPage();
		}
		document.close();
		return out.toByteArray();
	}

	/**
	 * Shared config for the keystore-backed tests: key alias signer, a fixed reason and location,
	 * and pageOption choosing the pages, such as All Pages, Others, First Page or Last Page.
	 */
	static SignerConfig hsmConfig(String pageOption) {
		SignerConfig config = new SignerConfig();
		config.setStoreType("HSMSafeNet");
		config.setCertAlias("signer");
		config.setSignaturePage(pageOption);
		config.setReason("Approved");
		config.setPlace("Pune");
		return config;
	}

	/**
	 * A fresh SignerContext per signer, with the keystore password given as the HSM password.
	 */
	static PdfSigner hsmSigner() {
		PdfSigner signer = new PdfSigner();
		signer.setContext(new SignerContext());
		signer.setHsmPassword("secret");
		return signer;
	}

	/** Signs the file with the config and returns the reader of the result. */
	static PdfReader sign(byte[] input, SignerConfig config) throws Exception {
		// Fixed names: each call overwrites in.pdf and out.pdf from the previous call, which
		// pageRulesAndFreeNames relies on when it reads out.pdf back.
		File in = dir.resolve("in.pdf").toFile();
		File out = dir.resolve("out.pdf").toFile();
		Files.write(in.toPath(), input);
		PdfSigner signer = hsmSigner();
		// The signer's message is the assertion message, so a failed signing reports its own
		// reason.
		assertTrue(signer.signFile(in.getPath(), out.getPath(), config), signer.getMessage());
		return new PdfReader(out.getPath());
	}

	/**
	 * Sorts in place and returns the same list, so the names can be compared with a fixed list
	 * whatever order AcroFields reports them in.
	 */
	static List sorted(List names) {
		java.util.Collections.sort(names);
		return names;
	}

	static void assertValid(AcroFields fields, String name) throws Exception {
		// Extracts the PKCS7 of the named field; verify then checks the digest over the signed
		// byte range and the signature, and a failure names the field.
		PdfPKCS7 pkcs7 = fields.verifySignature(name);
		assertTrue(pkcs7.verify(), name);
	}

	@Test
	void allPagesThroughTheHsmStandInGivesOneValidSignatureAPage() throws Exception {
		// With All Pages on three pages, the expected result is one field per page, Signature1 to
		// Signature3, in page order.
		PdfReader reader = sign(pdf(3), hsmConfig("All Pages"));
		AcroFields fields = reader.getAcroFields();
		assertEquals(Arrays.asList("Signature1", "Signature2", "Signature3"), sorted(fields.getSignatureNames()));
		for (int page = 1; page <= 3; page++) {
			String name = "Signature" + page;
			// getFieldPositions returns page, left, bottom, right and top for each widget, so
			// index 0 is the page number.
			assertEquals(page, (int) fields.getFieldPositions(name)[0]);
			assertValid(fields, name);
			PdfPKCS7 pkcs7 = fields.verifySignature(name);
			assertTrue(pkcs7.getSigningCertificate().getSubjectX500Principal().getName().contains("CN=HSM Signer"));
			assertEquals("Approved", pkcs7.getReason());
			assertEquals("Pune", pkcs7.getLocation());
		}
		// Only the last signature added spans the whole file, since each signing appends a new
		// revision after the earlier ones.
		assertTrue(fields.signatureCoversWholeDocument("Signature3"));
	}

	@Test
	void pageRulesAndFreeNames() throws Exception {
		SignerConfig others = hsmConfig("Others");
		// Expected outcome for 2,9,9 on three pages: exactly two fields, Signature1 on page 2 and
		// Signature2 on page 3; the repeated, out-of-range 9 adds no third field.
		others.setPageNumber("2,9,9");
		AcroFields fields = sign(pdf(3), others).getAcroFields();
		assertEquals(2, fields.getSignatureNames().size());
		assertEquals(2, (int) fields.getFieldPositions("Signature1")[0]);
		assertEquals(3, (int) fields.getFieldPositions("Signature2")[0]);

		// Re-signs the already signed output with First Page: the new field must take the next
		// free name, Signature3, and the earlier Signature1 must still verify beside it.
		byte[] once = Files.readAllBytes(dir.resolve("out.pdf"));
		fields = sign(once, hsmConfig("First Page")).getAcroFields();
		assertEquals(Arrays.asList("Signature1", "Signature2", "Signature3"), sorted(fields.getSignatureNames()));
		assertValid(fields, "Signature1");
		assertValid(fields, "Signature3");
	}

	@Test
	void topRightFieldKeepsTheOffsetFromTheRightEdge() throws Exception {
		SignerConfig config = hsmConfig("First Page");
		config.setSignaturePosition("Top Right");
		config.setSignatureOffsetX(20);
		config.setSignatureOffsetY(10);
		float[] box = sign(pdf(1), config).getAcroFields().getFieldPositions("Signature1");
		// Expected box on page 1: on the default A4 page (595 by 842), right = 595 - 20 = 575 and
		// top = 842 - 10 = 832, and the 150 by 65 field reaches left to 425 and down to 767.
		assertArrayEquals(new float[] { 1, 425, 767, 575, 832 }, box);
	}

	@Test
	void aFileThatIsNoPdfFailsWithAMessage() throws Exception {
		File in = dir.resolve("note.pdf").toFile();
		Files.write(in.toPath(), "not a pdf".getBytes());
		PdfSigner signer = hsmSigner();
		// Bytes that do not parse as a PDF must fail with this fixed message and leave no output
		// file behind.
		assertFalse(signer.signFile(in.getPath(), dir.resolve("note-out.pdf").toString(), hsmConfig("First Page")));
		assertEquals("Invalid input PDF", signer.getMessage());
		assertFalse(dir.resolve("note-out.pdf").toFile().exists());
	}

	@Test
	void controlNumberIsDrawnOnTheSignedPage() throws Exception {
		SignerConfig config = hsmConfig("First Page");
		// Turns control numbers on, with the generator named by class; its number is derived from
		// the file name passed to signBytes.
		config.setControlNumber(SignerConstants.ADD_CONTROL_NO_KEY);
		config.setControlNumberClass("com.tcs.formsignerpi.controlnumber.FileNameControlNo");
		config.setSignaturePosition(SignerConstants.BOTTOM_RIGHT_POSITION);
		config.setSignatureOffsetX(0);
		config.setSignatureOffsetY(0);
		PdfSigner signer = hsmSigner();
		File out = dir.resolve("payslip_7.pdf").toFile();
		// signBytes takes the file name separately from the output path, and payslip_7.pdf is the
		// name the number is built from.
		assertTrue(signer.signBytes(pdf(1), out.getPath(), "payslip_7.pdf", config), signer.getMessage());
		PdfReader reader = new PdfReader(out.getPath());
		// The control number is drawn as an image, so it appears as an XObject in the page
		// resources.
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		assertNotNull(xobjects, "control number image on the page");
		// Captures width, height, x and y from the first unrotated cm operator in the page
		// content, which places the image.
		java.util.regex.Matcher cm = java.util.regex.Pattern.compile("([-.\\d]+) 0 0 ([-.\\d]+) ([-.\\d]+) ([-.\\d]+) cm")
				.matcher(new String(reader.getPageContent(1), "ISO-8859-1"));
		assertTrue(cm.find(), "placement of the control number image");
		com.lowagie.text.Rectangle media = reader.getPageSize(1);
		float x = Float.parseFloat(cm.group(3)), y = Float.parseFloat(cm.group(4));
		// The image box, x to x + width by y to y + height, must lie inside the media box, even
		// with zero offsets at Bottom Right.
		assertTrue(x >= media.getLeft() && y >= media.getBottom() && x + Float.parseFloat(cm.group(1)) <= media.getRight()
				&& y + Float.parseFloat(cm.group(2)) <= media.getTop(), cm.group() + " outside " + media);
		assertValid(reader.getAcroFields(), "Signature1");
		// The generator turns payslip_7.pdf into payslip_7, dropping the extension.
		assertEquals("payslip_7", new PdfStamper().generateControlNumber(config, controlNumberConfig("payslip_7.pdf")));

		// A generator that cannot be loaded gives no number: the same config signs without an image.
		config.setControlNumberClass("com.example.MissingGenerator");
		// Same config object with only the class name changed; the earlier output file is
		// overwritten.
		assertTrue(signer.signBytes(pdf(1), out.getPath(), "payslip_8.pdf", config), signer.getMessage());
		assertNull(new PdfReader(out.getPath()).getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
	}

	/**
	 * Minimal ControlNumberConfig carrying only a file name.
	 */
	static com.tcs.pdfsigner.controlnumber.ControlNumberConfig controlNumberConfig(String fileName) {
		com.tcs.pdfsigner.controlnumber.ControlNumberConfig config = new com.tcs.pdfsigner.controlnumber.ControlNumberConfig();
		config.setFileName(fileName);
		return config;
	}

	@Test
	void dataForAnOutsideSignerHoldsAReservedEmptySignature() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keystore), "secret".toCharArray());
		SignerConfig config = hsmConfig("Last Page");
		// Only the certificate chain is taken from the keystore; this signer gets no HSM password.
		config.setCertificateChain(store.getCertificateChain("signer"));
		PdfSigner signer = new PdfSigner();
		signer.setContext(new SignerContext());
		// signBytesForResult returns Object; here it must be the prepared PDF bytes, and null
		// means failure with the reason in getMessage.
		byte[] prepared = (byte[]) signer.signBytesForResult(pdf(2), config);
		assertNotNull(prepared, signer.getMessage());
		AcroFields fields = new PdfReader(prepared).getAcroFields();
		PdfDictionary signature = fields.getSignatureDictionary("Signature1");
		assertEquals("Approved", signature.getAsString(PdfName.REASON).toUnicodeString());
		assertEquals("Pune", signature.getAsString(PdfName.LOCATION).toUnicodeString());
		byte[] contents = signature.getAsString(PdfName.CONTENTS).getOriginalBytes();
		// Contents must be all zero bytes, space reserved for a signature still to be inserted,
		// while ByteRange already fixes what it will cover.
		assertArrayEquals(new byte[contents.length], contents);
		assertNotNull(signature.getAsArray(PdfName.BYTERANGE));
	}

	/**
	 * Several keys end with a space, and that space is part of the key, since Hashtable matches
	 * keys exactly.
	 */
	static Hashtable pfxParameters(byte[] input, String password, String hash, ByteArrayOutputStream out)
			throws Exception {
		Hashtable parameters = new Hashtable();
		parameters.put("Input PDF Stream", new ByteArrayInputStream(input));
		parameters.put("Output PDF Stream ", out);
		parameters.put("Signature Field Name ", new ArrayList(Arrays.asList("Signature1")));
		parameters.put("HashAlgorithm", hash);
		parameters.put("Signer Comments", "Approved");
		parameters.put("Signer Place", "Pune");
		// Opens a new stream on the keystore for each call; password lets errorPaths pass a wrong
		// one.
		parameters.put("Certificate File ", new FileInputStream(keystore));
		parameters.put("Certificate Password ", password);
		return parameters;
	}

	/** The PDF with an empty Signature1 on page 1, as PdfSigner.signPage makes it. */
	static byte[] withField() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Fails unless SignerContext reports ADD_SIGNATURE_FIELD_SUCCESS, so the PFX tests always
		// start from a file that has the empty field.
		assertEquals(SSFErrors.ADD_SIGNATURE_FIELD_SUCCESS.longValue(),
				new SignerContext().addSignatureField(fieldParameters(pdf(1), 1, out)).getError());
		return out.toByteArray();
	}

	/** A field on the page with its corners in PdfStamp's bottom-right order. */
	static Hashtable fieldParameters(byte[] input, int page, ByteArrayOutputStream out) {
		Hashtable parameters = new Hashtable();
		parameters.put("Input PDF Stream", new ByteArrayInputStream(input));
		parameters.put("Output PDF Stream ", out);
		parameters.put("Page Number ", page);
		// The left-bottom Y of 90 is larger than the right-top Y of 20, the corner order named
		// above; the box is 550 - 400 = 150 wide and 70 high.
		parameters.put("X Left Bottom Position ", 400);
		parameters.put("Y Left Bottom Position ", 90);
		parameters.put("X Right Top Position ", 550);
		parameters.put("Y Right Top Position ", 20);
		parameters.put("Signature Field Name ", "Signature1");
		return parameters;
	}

	@Test
	void pfxSignaturesVerifyWithSha1AndSha256() throws Exception {
		byte[] input = withField();
		// Signs the same prepared input once per digest, each time into a fresh output stream, and
		// each result must verify.
		for (String hash : new String[] { "SHA-1", "SHA-256" }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Response response = PdfStamper.signDocument(pfxParameters(input, "secret", hash, out));
			assertEquals(SSFErrors.SIGN_SUCCESS.longValue(), response.getError(), response.getMessage());
			assertValid(new PdfReader(out.toByteArray()).getAcroFields(), "Signature1");
		}
	}

	@Test
	void errorPaths() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A wrong keystore password must give a non-success code and write nothing to the output
		// stream.
		Response response = PdfStamper.signDocument(pfxParameters(withField(), "wrong", "SHA-256", out));
		assertNotEquals(SSFErrors.SIGN_SUCCESS.longValue(), response.getError());
		assertEquals(0, out.size());

		// Page 5 of a three-page file must be refused, with the page number in the message.
		response = new SignerContext().addSignatureField(fieldParameters(pdf(3), 5, new ByteArrayOutputStream()));
		assertNotEquals(SSFErrors.ADD_SIGNATURE_FIELD_SUCCESS.longValue(), response.getError());
		assertTrue(response.getMessage().contains("5"));
	}

	@Test
	void signsWithAPkcs11Token() throws Exception {
		File library = new File("/usr/lib/softhsm/libsofthsm2.so");
		String conf = System.getenv("SOFTHSM2_CONF");
		// Skipped, not failed, unless the SoftHSM2 library exists at this path and SOFTHSM2_CONF
		// is set.
		assumeTrue(library.exists() && conf != null, "SoftHSM2 is not installed");
		File tokens = dir.resolve("tokens").toFile();
		tokens.mkdirs();
		// Overwrites the file named by SOFTHSM2_CONF so the token store lives in the temp
		// directory.
		Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens + "\n").getBytes());
		Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "pdfsigner",
				"--pin", "1234", "--so-pin", "5678").inheritIO().start();
		assertEquals(0, init.waitFor());
		File pkcs11Config = dir.resolve("pkcs11.cfg").toFile();
		// slotListIndex=0 makes SunPKCS11 use the first slot the library lists.
		Files.write(pkcs11Config.toPath(), ("name=SoftHSM\nlibrary=" + library + "\nslotListIndex=0\n").getBytes());

		KeyStore pfx = KeyStore.getInstance("PKCS12");
		pfx.load(new FileInputStream(keystore), "secret".toCharArray());
		Provider provider = Security.getProvider("SunPKCS11").configure(pkcs11Config.getPath());
		KeyStore token = KeyStore.getInstance("PKCS11", provider);
		token.load(null, "1234".toCharArray());
		// Copies the private key and chain from the PKCS12 store into the token under alias
		// signer, the alias hsmConfig asks for.
		token.setKeyEntry("signer", (PrivateKey) pfx.getKey("signer", "secret".toCharArray()), null,
				pfx.getCertificateChain("signer"));

		SignerConfig config = hsmConfig("First Page");
		config.setStoreType("PKCS11");
		// For store type PKCS11 the SunPKCS11 config path goes into the pfx path, and the token
		// PIN is given as the HSM password.
		config.setPfxPath(pkcs11Config.getPath());
		File in = dir.resolve("token-in.pdf").toFile();
		File out = dir.resolve("token-out.pdf").toFile();
		Files.write(in.toPath(), pdf(1));
		PdfSigner signer = new PdfSigner();
		signer.setContext(new SignerContext());
		signer.setHsmPassword("1234");
		assertTrue(signer.signFile(in.getPath(), out.getPath(), config), signer.getMessage());
		assertValid(new PdfReader(out.getPath()).getAcroFields(), "Signature1");
	}
}
