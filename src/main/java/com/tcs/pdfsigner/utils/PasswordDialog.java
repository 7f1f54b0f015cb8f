/*
 * Modal, always-on-top prompt that collects a password through a JOptionPane with OK and Cancel
 * buttons. Pressing a button or closing the window changes the pane's value; propertyChange turns
 * that value into the password state and hides the dialog, after which getPassword returns the
 * trimmed text for OK, an empty string for Cancel and null for a closed window. Each result resets
 * the pane's value and clears the field, so the dialog can be shown again. It also acts as a
 * CallbackHandler itself, filling PasswordCallbacks after it is shown.
 */
package com.tcs.pdfsigner.utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

public class PasswordDialog extends JDialog implements ActionListener,
		PropertyChangeListener, CallbackHandler {

	private static final long serialVersionUID = 1L;

	private String password = null;

	JPasswordField passwordField;

	JOptionPane optionPane;

	private String okLabel = "OK";

	private String cancelLabel = "Cancel";

	/**
	 * Set true by Cancel and by closing the window, false by OK.
	 */
	public boolean cancelled = false;

	public String getPassword() {
		if (password == null)
			return null;
		return password.trim();
	}

	/** Creates the reusable dialog. */
	public PasswordDialog(String prompt) {
		setCancelled(false);
		setModal(true);
		this.setTitle("Prompt");
		this.setAlwaysOnTop(true);

		passwordField = new JPasswordField(10);
		String labelText = "Please enter the password for " + prompt;

		Object[] array = { labelText, passwordField };

		Object[] options = { okLabel, cancelLabel };

		optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);

		setContentPane(optionPane);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new DialogCloseListener(this));
		addComponentListener(new DialogComponentAdapter(this));

		optionPane.addPropertyChangeListener(this);

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Places a 400x120 box at the screen centre; pack below keeps that position but resets the
		// size to the content's preferred size.
		setBounds(screenSize.width / 2 - 200,
				screenSize.height / 2 - 60, 400, 120);
		setResizable(false);
		this.pack();
	}

	public void display() {
		this.setVisible(true);
	}

	public PasswordDialog() {
		this("Token : ");
	}

	/**
	 * Treats any action event it receives as OK by setting the pane's value, which propertyChange
	 * then handles.
	 */
	public void actionPerformed(ActionEvent e) {
		optionPane.setValue(okLabel);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// DialogCloseListener sets CLOSED_OPTION when the window is closed.
		if (optionPane.getValue().equals(new Integer(JOptionPane.CLOSED_OPTION))) {
			this.password = null;
			clearAndHide();
		}

		// Reacts only while visible and only to value changes coming from its own pane.
		if (isVisible() && (e.getSource() == optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
						.equals(prop))) {
			Object value = optionPane.getValue();

			// The reset below fires this listener again with UNINITIALIZED_VALUE; returning here
			// stops that from being treated as a choice.
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			// Resetting lets a later press of the same button count as a change and fire again.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			if (okLabel.equals(value)) {
				this.password = new String(passwordField.getPassword());
				cancelled = false;
				clearAndHide();
			} else if (cancelLabel.equals(value)) {
				this.password = "";
				cancelled = true;
				clearAndHide();
			} else {
				// Any other value, such as CLOSED_OPTION, counts as no password.
				this.password = null;
				clearAndHide();
			}
		}
	}

	public void clearAndHide() {
		passwordField.setText("");
		this.setVisible(false);
	}

	public void handle(Callback[] callbacks) {
		this.setVisible(true);
		for (int index = 0; index < callbacks.length; index++) {
			if (callbacks[index] instanceof PasswordCallback) {
				PasswordCallback passwordCallback = (PasswordCallback) callbacks[index];
				// setVisible blocks while the modal dialog is up, so password already holds the
				// answer here; a closed window passes null, and the dialog is disposed after each
				// password callback.
				passwordCallback.setPassword(this.password == null ? null : this.password.toCharArray());
				this.dispose();
			}
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
