/*
 * Tests EmailComposer against a GreenMail SMTP server that is started on a free local port before
 * each test and stopped after it. Each test writes a mailing list (CSV, tab-separated or .xls), a
 * template with %NAME% and %SIGNED_FILE% placeholders, and a signed file whose name carries an id.
 * setConnection must succeed before sendMail. sendMail takes the id from the file name, finds that
 * row, fills the template and mails the file as an attachment. Mails are read back from the server
 * in send order. The last test checks ProfileMatcher against a temporary profile directory.
 */
package com.tcs.pdfsigner.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tcs.mailer.utils.ProfileMatcher;
import com.tcs.pdfsignerapi.ApiSettings;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mails a signed payslip through EmailComposer to a GreenMail SMTP server.
 */
class EmailComposerTest {

	@TempDir
	Path dir;
	GreenMail smtp;
	Path signed;

	@BeforeEach
	void setUp() throws Exception {
		int port;
		// Binds port 0 only to learn a free port number, then closes the socket so GreenMail can
		// bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The id 1002 in this name is the key sendMail looks up; the content is not a real PDF,
		// since only its bytes are compared.
		signed = dir.resolve("out/Signed/payslip_1002.pdf");
		Files.createDirectories(signed.getParent());
		Files.write(signed, "%PDF-1.4 signed".getBytes());
	}

	@AfterEach
	void tearDown() {
		smtp.stop();
	}

	/**
	 * The template is rewritten on every call; mail goes to the local server, the output directory
	 * is dir/out, and the attachment is included.
	 */
	private SignerConfig config(Path list, String type) throws Exception {
		Path template = dir.resolve("template.txt");
		Files.writeString(template, "Dear %NAME%, see %SIGNED_FILE%");
		SignerConfig config = new SignerConfig();
		config.setOutputDirectory(dir.resolve("out").toString());
		config.setMailingListFile(list.toString());
		config.setMailingListType(type);
		config.setMessageFile(template.toString());
		config.setEmailServerIp("127.0.0.1");
		config.setEmailServerPort(String.valueOf(smtp.getSmtp().getPort()));
		config.setEmailFrom("signer@example.com");
		config.setEmailSubject("Payslip");
		config.setIncludeAttachment(true);
		return config;
	}

	/**
	 * Sends the signed file, checks the first recipient of the index-th received message, and
	 * returns that message's first body part as trimmed text.
	 */
	private String sendAndReadBody(Path list, String type, int index) throws Exception {
		SignerConfig config = config(list, type);
		EmailComposer composer = new EmailComposer();
		assertTrue(composer.setConnection(config));
		assertTrue(composer.sendMail(signed.toString(), config), composer.getMessage());
		MimeMessage mail = smtp.getReceivedMessages()[index];
		assertEquals("asha@example.com", mail.getAllRecipients()[0].toString());
		// Body part 0 holds the filled template, and part 1 the attachment.
		return ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent().toString().trim();
	}

	@Test
	void mailsSignedPayslipToListedAddress() throws Exception {
		Path list = dir.resolve("list.csv");
		Files.writeString(list, "ID,NAME,EMAIL\n1001,Ravi,ravi@example.com\n1002,Asha,asha@example.com\n");

		// %NAME% becomes the NAME of the row with ID 1002, and %SIGNED_FILE% the path relative to
		// the output directory, here Signed/payslip_1002.pdf.
		assertEquals("Dear Asha, see Signed/payslip_1002.pdf", sendAndReadBody(list, "Comma Separated", 0));
		MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
		assertEquals("payslip_1002.pdf", parts.getBodyPart(1).getFileName());
		// The attachment must keep the file's name and exact bytes.
		assertArrayEquals(Files.readAllBytes(signed), parts.getBodyPart(1).getInputStream().readAllBytes());
	}

	@Test
	void readsTabSeparatedAndExcelLists() throws Exception {
		Path tabList = dir.resolve("list.txt");
		Files.writeString(tabList, "ID\tNAME\tEMAIL\n1002\tAsha\tasha@example.com\n");
		assertEquals("Dear Asha, see Signed/payslip_1002.pdf", sendAndReadBody(tabList, "Tab Separated", 0));

		// The Excel header spells Id in mixed case and the id is a numeric cell, yet the row must
		// still be found for payslip_1002.
		SignerConfig config = excelConfig(new Object[][] { { "Id", "NAME", "EMAIL" }, { 1002, "Asha", "asha@example.com" } });
		EmailComposer composer = new EmailComposer();
		assertTrue(composer.setConnection(config));
		assertTrue(composer.sendMail(signed.toString(), config), composer.getMessage());
		// Index 1, because the tab-separated mail sent above is message 0 on the same server.
		MimeMessage mail = smtp.getReceivedMessages()[1];
		assertEquals("asha@example.com", mail.getAllRecipients()[0].toString());
		assertEquals("Dear Asha, see Signed/payslip_1002.pdf",
				((MimeMultipart) mail.getContent()).getBodyPart(0).getContent().toString().trim());
	}

	/** A config for an .xls mailing list whose sheet Users holds the rows, the first as header. */
	private SignerConfig excelConfig(Object[][] rows) throws Exception {
		Path xls = dir.resolve("list.xls");
		try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = Files.newOutputStream(xls)) {
			Sheet sheet = workbook.createSheet("Users");
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Numbers are written as numeric cells, so ids and phone values are stored as
					// doubles.
					if (rows[r][c] instanceof Number)
						row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
					else
						row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
			workbook.write(out);
		}
		SignerConfig config = config(xls, "Excel Workbook");
		config.setExcelSheet("Users");
		return config;
	}

	@Test
	void aBodyThatCannotBeComposedIsNotTheLastOneSent() throws Exception {
		// Both rows share one address; the second has a ten-digit phone number where the first has
		// five digits.
		SignerConfig config = excelConfig(new Object[][] { { "Id", "NAME", "EMAIL", "PHONE" },
				{ 1001, "Ravi", "asha@example.com", 12345 }, { 1002, "Asha", "asha@example.com", 9876543210L } });
		Path first = signed.resolveSibling("payslip_1001.pdf");
		Files.copy(signed, first);
		EmailComposer composer = new EmailComposer();
		assertTrue(composer.setConnection(config));
		assertTrue(composer.sendMail(first.toString(), config), composer.getMessage());

		// The second send must fail with this message and add no mail, so the server still holds
		// only the first message.
		assertFalse(composer.sendMail(signed.toString(), config));
		assertEquals("Email Message is not available.", composer.getMessage());
		assertEquals(1, smtp.getReceivedMessages().length);
	}

	@Test
	void rejectsUnknownOrMissingId() throws Exception {
		Path list = dir.resolve("list.csv");
		Files.writeString(list, "ID,NAME,EMAIL\n1002,Asha,asha@example.com\n");
		SignerConfig config = config(list, "Comma Separated");
		EmailComposer composer = new EmailComposer();
		assertTrue(composer.setConnection(config));

		// 9999 is not in the list, and payslip.pdf has no id part, so each fails with its own
		// message and nothing is sent.
		assertFalse(composer.sendMail(dir.resolve("out/Signed/payslip_9999.pdf").toString(), config));
		assertEquals("Details related to Id '9999' is not available", composer.getMessage());

		assertFalse(composer.sendMail(dir.resolve("out/Signed/payslip.pdf").toString(), config));
		assertEquals("Unable to retrieve 'Id' from the file name payslip.pdf", composer.getMessage());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	void profileMatcherPlacesPayslipInProfileSubfolder() throws Exception {
		// profileDirectory is a static field, so it is saved here and restored in finally, keeping
		// other tests unaffected.
		String previous = ApiSettings.profileDirectory;
		Path profiles = Files.createDirectories(dir.resolve("profiles"));
		Files.createFile(profiles.resolve("payslip.profile"));
		ApiSettings.profileDirectory = profiles.toString();
		try {
			ProfileMatcher matcher = new ProfileMatcher();
			// payslip_1002.pdf must match the payslip.profile file and give payslip as the
			// subfolder.
			assertTrue(matcher.matches("payslip_1002.pdf"));
			assertEquals("payslip", matcher.getSubfolder());
		} finally {
			ApiSettings.profileDirectory = previous;
		}
	}
}
