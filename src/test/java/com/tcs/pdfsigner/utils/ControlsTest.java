/*
 * Tests two small Swing helpers: a file filter matching one extension, and a text document that
 * limits its length.
 */
package com.tcs.pdfsigner.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ControlsTest {

	@Test
	void extensionFilterMatchesExtensionIgnoringCase() {
		ExtensionFileFilter filter = new ExtensionFileFilter("pdf", "PDF Files");
		assertTrue(filter.accept(new File("Report.PDF")));
		assertTrue(filter.accept(new File("report.pdf")));
		assertFalse(filter.accept(new File("report.txt")));
		// A name equal to the extension with no dot before it is rejected.
		assertFalse(filter.accept(new File("pdf")));
	}

	@Test
	void textLimitDropsInsertPastLimit() throws Exception {
		JTextFieldLimit document = new JTextFieldLimit(5);
		document.insertString(0, "abc", null);
		// An insert that would pass the limit is dropped whole, not cut: abc plus def would be 6,
		// while abc plus de is exactly 5 and is kept.
		document.insertString(3, "def", null);
		assertEquals("abc", document.getText(0, document.getLength()));
		document.insertString(3, "de", null);
		assertEquals("abcde", document.getText(0, document.getLength()));
	}
}
