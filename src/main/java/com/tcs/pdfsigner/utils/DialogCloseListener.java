/*
 * On window close, marks the owning PasswordDialog cancelled and sets CLOSED_OPTION on its option
 * pane, whose property change makes the dialog drop the password and hide.
 */
package com.tcs.pdfsigner.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class DialogCloseListener extends WindowAdapter {
    final PasswordDialog owner;

    DialogCloseListener(PasswordDialog dialog) {
              owner = dialog;
          }

    @Override
    public void windowClosing(WindowEvent e) {
    	  owner.setCancelled(true);
        owner.optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
    }
}
