/*
 * Checks that a SignerConfig profile saved to disk loads back with the same settings, that the pfx
 * password is written encrypted, and that validate refuses bad settings one at a time. Profiles
 * live under the static ApiSettings.profileDirectory. Each test points it at its own JUnit
 * temporary folder and restores it afterwards, so no test sees another's files and the shared
 * setting is left as found.
 */
package com.tcs.pdfsigner.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.tcs.pdfsignerapi.ApiSettings;

class SignerConfigTest {

	@TempDir
	Path tempDir;

	/**
	 * Holds the JVM-wide value so restoreProfileDirectory can put it back, which JUnit does even
	 * after a failed test.
	 */
	private String savedProfileDirectory;

	@BeforeEach
	void useTemporaryProfileDirectory() {
		savedProfileDirectory = ApiSettings.profileDirectory;
		ApiSettings.profileDirectory = tempDir.toString();
	}

	@AfterEach
	void restoreProfileDirectory() {
		ApiSettings.profileDirectory = savedProfileDirectory;
	}

	/**
	 * A profile that passes validate(true): existing folders, a chosen certificate, and an HSM
	 * store so that no PKCS#11 configuration file is written.
	 */
	private SignerConfig profile(String input, String output) {
		SignerConfig config = new SignerConfig();
		config.setProfileName("Round Trip");
		config.setInputDirectory(input);
		config.setOutputDirectory(output);
		config.setStoreType("HSMSafeNet");
		config.setPfxPath("/keys/signer.pfx");
		config.setCertAlias("signer");
		config.setCertSubject("CN=Signer One");
		config.setCertSerial("1a2b");
		config.setSignaturePage("Last Page");
		config.setSignaturePosition("Top Left");
		config.setSignatureOffsetX(12);
		config.setSignatureOffsetY(34);
		config.setReason("Approved");
		config.setPlace("Pune");
		config.setHashAlgorithm("SHA-512");
		config.setImageFile("");
		config.setControlNumber("CN-7");
		return config;
	}

	@Test
	void savedProfileLoadsBack() throws Exception {
		String input = Files.createDirectory(tempDir.resolve("in")).toString();
		String output = Files.createDirectory(tempDir.resolve("out")).toString();
		assertTrue(profile(input, output).saveProfile());

		SignerConfig loaded = new SignerConfig();
		// Only the name is set; loadProfile finds the file from it under the temporary profile
		// directory.
		loaded.setProfileName("Round Trip");
		assertTrue(loaded.loadProfile());

		// The expected path shows the file name is the profile name lower-cased with its space
		// kept: "Round Trip" becomes "round trip.profile".
		assertEquals(new File(tempDir.toFile(), "round trip.profile").getPath(), loaded.getProfilePath());
		assertEquals(input, loaded.getInputDirectory());
		assertEquals(output, loaded.getOutputDirectory());
		assertEquals("HSMSafeNet", loaded.getStoreType());
		assertEquals("/keys/signer.pfx", loaded.getPfxPath());
		assertEquals("signer", loaded.getCertAlias());
		assertEquals("CN=Signer One", loaded.getCertSubject());
		assertEquals("1a2b", loaded.getCertSerial());
		assertEquals("Last Page", loaded.getSignaturePage());
		assertEquals("Top Left", loaded.getSignaturePosition());
		assertEquals(12, loaded.getSignatureOffsetX());
		assertEquals(34, loaded.getSignatureOffsetY());
		assertEquals("Approved", loaded.getReason());
		assertEquals("Pune", loaded.getPlace());
		assertEquals("SHA-512", loaded.getHashAlgorithm());
		assertEquals("CN-7", loaded.getControlNumber());
	}

	@Test
	void plainPasswordIsSavedEncryptedAndImagePathKeepsItsCase() throws Exception {
		Path image = Files.createFile(tempDir.resolve("Sig.png"));
		SignerConfig config = new SignerConfig();
		config.setProfileName("plain");
		config.setEnabled(true);
		config.setPfxPassword("pfx-Secret 42");
		config.setImageFile(image.toString());
		assertTrue(config.saveProfile());
		// The raw file text must not contain the password in plain form.
		assertFalse(Files.readString(tempDir.resolve("plain.profile")).contains("pfx-Secret 42"));

		SignerConfig loaded = new SignerConfig();
		loaded.setProfileName("plain");
		assertTrue(loaded.loadProfile());
		// The value read back is passed through decrypt to get the plain text, so getPfxPassword
		// holds the encrypted form from the file.
		assertEquals("pfx-Secret 42", loaded.decrypt(loaded.getPfxPassword()));
		// The image path must keep its capital letter, unlike the profile file name, which is
		// lower-cased.
		assertEquals(image.toString(), loaded.getImageFile());
	}

	@Test
	void validateRefusesBadSettings() throws Exception {
		String input = Files.createDirectory(tempDir.resolve("in")).toString();
		Path output = Files.createDirectory(tempDir.resolve("out"));
		SignerConfig config = profile(input, output.toString());
		config.setImageFile(null);
		// The filled profile with a null image path passes; this is the baseline from which each
		// later step breaks one setting.
		assertTrue(config.validate(true));

		// A .txt path to a file that was never created is refused.
		config.setImageFile(tempDir.resolve("sig.txt").toString());
		assertFalse(config.validate(true));
		config.setImageFile("");
		// With the image reset, the PKCS11 store type alone makes the same profile fail.
		config.setStoreType("PKCS11");
		assertFalse(config.validate(true));
		config.setStoreType("HSMSafeNet");
		config.setInputDirectory(tempDir.resolve("missing").toString());
		// A missing input folder is refused even by validate(false).
		assertFalse(config.validate(false));

		config.setInputDirectory(input);
		// With the input folder restored, removing the output folder that passed before makes
		// validate(true) fail.
		Files.delete(output);
		assertFalse(config.validate(true));
	}

	@Test
	void pfxPasswordSurvivesEncryption() {
		SignerConfig config = new SignerConfig();
		// encrypt and decrypt need no profile name or saved file, only a SignerConfig instance.
		String encrypted = config.encrypt("pfx-Secret 42");
		assertNotNull(encrypted);
		assertNotEquals("pfx-Secret 42", encrypted);
		assertEquals("pfx-Secret 42", config.decrypt(encrypted));
	}
}
