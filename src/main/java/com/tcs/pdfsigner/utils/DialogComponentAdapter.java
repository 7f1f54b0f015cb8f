/*
 * Moves keyboard focus into the owning PasswordDialog's password field each time the dialog is
 * shown, so typing starts there.
 */
package com.tcs.pdfsigner.utils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogComponentAdapter extends ComponentAdapter {
    final PasswordDialog owner;

    DialogComponentAdapter(PasswordDialog dialog) {
              owner = dialog;
          }

    @Override
    public void componentShown(ComponentEvent e) {
              owner.passwordField.requestFocus();
          }
}
