/*
 * Checks PasswordDialog's results for OK, Cancel and closing the window, both when it is called
 * directly and when PasswordCallbackPanel fills a JAAS PasswordCallback through it. Each test
 * starts a DialogDriver before the modal call (display or handle), since that call would otherwise
 * wait with nobody to answer it. After the modal call returns, finish is called on each driver,
 * then the dialog is disposed and its state read.
 */
package com.tcs.pdfsigner.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs under a display (Xvfb); each modal dialog is answered by a DialogDriver.
 */
@Timeout(60)
class PasswordDialogTest {

	/**
	 * Starts a driver that types password into dialog, unless null, and presses button.
	 */
	private static DialogDriver answer(PasswordDialog dialog, String password, String button) {
		// The dialog is matched by identity, so any other window, such as the cancellation notice
		// in the last test, is left to its own driver.
		return DialogDriver.drive(d -> d == dialog, d -> {
			// A null password leaves the field as it is, which the Cancel case uses.
			if (password != null)
				DialogDriver.find(d, JPasswordField.class).setText(password);
			DialogDriver.button(d, button).doClick();
		});
	}

	@Test
	void okReturnsTypedPassword() throws Throwable {
		PasswordDialog dialog = new PasswordDialog("the test store");
		DialogDriver driver = answer(dialog, "s3cret", "OK");
		dialog.display();
		driver.finish();
		dialog.dispose();

		assertEquals("s3cret", dialog.getPassword());
		assertFalse(dialog.isCancelled());
	}

	@Test
	void cancelReturnsEmptyPassword() throws Throwable {
		PasswordDialog dialog = new PasswordDialog();
		DialogDriver driver = answer(dialog, null, "Cancel");
		dialog.display();
		driver.finish();
		dialog.dispose();

		// Cancel is expected to give an empty string from getPassword, not null.
		assertEquals("", dialog.getPassword());
		assertTrue(dialog.isCancelled());
	}

	@Test
	void callbackPanelFillsPasswordCallback() throws Throwable {
		PasswordDialog dialog = new PasswordDialog();
		PasswordCallback callback = new PasswordCallback("PIN: ", false);
		DialogDriver driver = answer(dialog, "1234", "OK");
		new PasswordCallbackPanel(dialog).handle(new Callback[] { callback });
		driver.finish();
		dialog.dispose();

		assertArrayEquals("1234".toCharArray(), callback.getPassword());
	}

	@Test
	void closingTheWindowLeavesTheCallbackEmpty() throws Throwable {
		for (boolean throughPanel : new boolean[] { false, true }) {
			PasswordDialog dialog = new PasswordDialog();
			PasswordCallback callback = new PasswordCallback("PIN: ", false);
			// Closing is simulated by sending WINDOW_CLOSING to the dialog instead of pressing a
			// button.
			DialogDriver driver = DialogDriver.drive(d -> d == dialog,
					d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
			// The panel also tells the user in a message box that the operation was cancelled.
			DialogDriver notice = throughPanel ? DialogDriver.drive(d -> d != dialog, d -> DialogDriver.button(d, "OK").doClick()) : null;
			// The dialog itself is a CallbackHandler, so the first pass skips the panel.
			CallbackHandler handler = throughPanel ? new PasswordCallbackPanel(dialog) : dialog;
			handler.handle(new Callback[] { callback });
			driver.finish();
			if (notice != null)
				notice.finish();
			dialog.dispose();

			// Unlike Cancel read through getPassword, closing must leave the callback's password
			// null on both paths.
			assertNull(callback.getPassword());
			assertTrue(dialog.isCancelled());
		}
	}
}
