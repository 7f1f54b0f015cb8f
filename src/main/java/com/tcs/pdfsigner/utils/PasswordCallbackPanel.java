/*
 * Callback handler that answers each PasswordCallback by showing the PasswordDialog it was given
 * and copying the entered password into the callback.
 */
package com.tcs.pdfsigner.utils;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.tcs.pdfsigner.signer.CertificateSelector;

import unnamed.LogDispatcher;

public class PasswordCallbackPanel extends JPanel implements CallbackHandler {
	
	private static final long serialVersionUID = -463814282026536630L;
	private JDialog dialog;
	private static Logger logger = Logger.getLogger(CertificateSelector.class);
	
	public PasswordCallbackPanel() {	
	}

	/**
	 * The dialog must be a PasswordDialog, since handle casts it; the no-argument constructor
	 * leaves it null.
	 */
	public PasswordCallbackPanel(JDialog dialog) {
		this.dialog = dialog;
	}

	public void handle(Callback[] callbacks)  {
		for (int index = 0; index < callbacks.length; index++) { 
			if (callbacks[index] instanceof PasswordCallback) { 
				((PasswordDialog)dialog).display();
				PasswordCallback passwordCallback = (PasswordCallback)callbacks[index];
				if (((PasswordDialog)dialog).getPassword() == null)
				{
					LogDispatcher.log(logger, "Operation was cancelled by the user.\r",
							    		Level.ERROR, LogDispatcher.TARGET_BOTH);
					continue;
				}
				passwordCallback.setPassword(((PasswordDialog)dialog).getPassword().toCharArray());
			}
		}
	}
}
