/*
 * Tests CertificateSelectionDialog by letting a DialogDriver act on the modal dialog while its
 * constructor blocks, then checking the chosen certificate or the cancelled flag afterwards. Setup
 * swaps user.home for a temporary folder and creates a fresh owner frame, and teardown puts both
 * back. A last test checks that CertificateSelector keeps the SUN provider registered after a
 * PKCS11 load is tried on a PKCS12 file.
 */
package com.tcs.pdfsigner.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.tcs.pdfsigner.utils.DialogDriver;

import unnamed.Article;

/**
 * Runs under a display (Xvfb). The dialog is modal and blocks in its constructor, so a
 * DialogDriver answers it. user.home points at a temporary folder, because the dialog copies its
 * images there.
 */
@Timeout(60)
class CertificateSelectionDialogTest {

	@TempDir
	Path home;

	private String savedHome;
	private JFrame frame;
	private CertificateSelectionDialog dialog;

	private final List<Article> certificates = Arrays.asList(
			article("CN=Signer One, O=Example", "CN=Issuing CA, O=Example", "1a2b",
					new GregorianCalendar(2030, Calendar.JANUARY, 31)),
			article("CN=Signer Two", "CN=Other CA", "ff",
					new GregorianCalendar(2031, Calendar.JUNE, 1)));

	/**
	 * Alias stays unset; the dialog rows checked below use only the subject, issuer, serial and
	 * expiry.
	 */
	private static Article article(String subject, String issuer, String serial, Calendar expiry) {
		Article article = new Article();
		article.setSubjectName(subject);
		article.setIssuerName(issuer);
		article.setSerialNumber(serial);
		article.setExpirationDate(expiry.getTime());
		return article;
	}

	@BeforeEach
	void useTemporaryHome() {
		// Saved so that restoreHome can put it back for later tests.
		savedHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		frame = new JFrame();
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", savedHome);
		if (dialog != null)
			dialog.dispose();
		frame.dispose();
	}

	@Test
	void okReturnsChosenCertificate() throws Throwable {
		AtomicBoolean constructed = new AtomicBoolean();
		// The handler is registered before the constructor runs, because the constructor does not
		// return until the dialog closes; the constructed flag still being false inside the
		// handler proves this.
		DialogDriver driver = DialogDriver.drive(d -> d instanceof CertificateSelectionDialog, d -> {
			assertTrue(d.isModal());
			assertFalse(constructed.get());
			JTable table = DialogDriver.find(d, JTable.class);
			// Rows show the CN of the subject and the issuer, the serial as given and the date as
			// yyyy-MM-dd: "CN=Signer One, O=Example" gives "Signer One", and January 31 2030 gives
			// "2030-01-31".
			assertEquals(Arrays.asList("Signer One", "Issuing CA", "1a2b", "2030-01-31"), row(table, 0));
			assertEquals(Arrays.asList("Signer Two", "Other CA", "ff", "2031-06-01"), row(table, 1));
			// Selecting row 1 and pressing OK must return that very Article, as assertSame checks.
			table.setRowSelectionInterval(1, 1);
			DialogDriver.button(d, "OK").doClick();
		});
		dialog = new CertificateSelectionDialog(frame, certificates, null);
		constructed.set(true);
		driver.finish();

		assertFalse(dialog.cancelled);
		assertSame(certificates.get(1), dialog.getSelectedCertificate());
	}

	@Test
	void cancelIsRecorded() throws Throwable {
		DialogDriver driver = DialogDriver.drive(d -> d instanceof CertificateSelectionDialog,
				d -> DialogDriver.button(d, "Cancel").doClick());
		dialog = new CertificateSelectionDialog(frame, certificates, null);
		driver.finish();

		assertTrue(dialog.cancelled);
	}

	@Test
	void closingTheWindowCancels() throws Throwable {
		DialogDriver driver = DialogDriver.drive(d -> d instanceof CertificateSelectionDialog,
				d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		dialog = new CertificateSelectionDialog(frame, certificates, null);
		driver.finish();

		assertTrue(dialog.cancelled);
	}

	@Test
	void tokenLoadAfterPfxKeepsSunProvider() throws Exception {
		// An empty PKCS12 store saved with a password lets the first load succeed and report no
		// certificates.
		String pfx = home.resolve("empty.p12").toString();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		try (OutputStream out = new FileOutputStream(pfx)) {
			store.store(out, "secret".toCharArray());
		}
		Provider sun = Security.getProvider("SUN");
		CertificateSelector selector = new CertificateSelector();
		assertEquals(0, selector.loadCertificates("PKCS12", pfx, "secret", true, false, null));
		// The result of the PKCS11 attempt is ignored; only its effect on the registered providers
		// matters.
		selector.loadCertificates("PKCS11", pfx, "1234", true, false, null);
		boolean kept = Security.getProvider("SUN") != null;
		// SUN is put back at the first position before the assertion can fail, so a failure here
		// does not break later tests in the same JVM.
		if (!kept)
			Security.insertProviderAt(sun, 1);
		assertTrue(kept);
	}

	private static List<Object> row(JTable table, int row) {
		return Arrays.asList(table.getValueAt(row, 0), table.getValueAt(row, 1),
				table.getValueAt(row, 2), table.getValueAt(row, 3));
	}
}
