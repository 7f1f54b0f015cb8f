package unnamed;

import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/***If an error occurs in a program inform the user by a JOptionPane
and log the error message in the log file */

public class LogDispatcher {

	/**
	 * Values for the target argument of log; any other value writes neither to the log nor to a
	 * dialog.
	 */
	public static final int TARGET_LOGGER = 0;
	public static final int TARGET_DIALOG = 1;
	public static final int TARGET_BOTH = 2;

	/**
	 * Dispatches messages to log/dialog based on the log level and the target
	 * specified
	 *
	 * @param logger
	 *            the logger to write to
	 * @param message
	 *            the message to dispatch
	 * @param level
	 *            the level of the message
	 * @param target
	 *            the target to which the messages needs to be logged
	 */
	public static void log(Logger logger, String message, Level level,
			int target) {
		// A null level fails on equals(). That failure, like any other here including a dialog
		// that cannot open without a display, is only printed to standard error and never
		// rethrown.
		try {
			// Put our log time
			MDC.put("LOGTIME", new Date().getTime());
			int messageType = 0;
			// default is error.
			if (level.equals(Level.INFO)) {
				// Info level of log
				messageType = JOptionPane.INFORMATION_MESSAGE;
				if (target == TARGET_BOTH || target == TARGET_LOGGER) {
					logger.info(message);
				}
				if (target == TARGET_BOTH || target == TARGET_DIALOG) {
					JOptionPane.showMessageDialog(null, message,
							"ECORP FileSigner Pi", messageType);
				}

			} else if (level.equals(Level.DEBUG)) {
				// Debug level of log
				messageType = JOptionPane.INFORMATION_MESSAGE;
				if (target == TARGET_BOTH || target == TARGET_LOGGER) {
					logger.debug(message);
				}
				if (target == TARGET_BOTH || target == TARGET_DIALOG) {
					JOptionPane.showMessageDialog(null, message,
							"ECORP FileSigner Pi", messageType);
				}

			} else if (level.equals(Level.WARN)) {
				// Warn level of log, shown with the error icon
				messageType = JOptionPane.ERROR_MESSAGE;
				// For WARN, FATAL and the error fallback the dialog comes first. showMessageDialog
				// blocks until dismissed, so the log entry is written only after the user closes
				// it.
				if (target == TARGET_BOTH || target == TARGET_DIALOG) {
					JOptionPane.showMessageDialog(null, message,
							"ECORP FileSigner Pi", messageType);
				}
				if (target == TARGET_BOTH || target == TARGET_LOGGER) {
					logger.warn(message);
				}
			} else if (level.equals(Level.FATAL)) {
				// Fatal level of log
				messageType = JOptionPane.ERROR_MESSAGE;
				if (target == TARGET_BOTH || target == TARGET_DIALOG) {
					JOptionPane.showMessageDialog(null, message,
							"ECORP FileSigner Pi", messageType);
				}
				if (target == TARGET_BOTH || target == TARGET_LOGGER) {
					logger.fatal(message);
				}
			} else {
				// default is error.
				messageType = JOptionPane.ERROR_MESSAGE;
				// Every level other than INFO, DEBUG, WARN and FATAL, such as ERROR or TRACE, is
				// handled here.
				if (target == TARGET_BOTH || target == TARGET_DIALOG) {
					JOptionPane.showMessageDialog(null, message,
							"ECORP FileSigner Pi", messageType);
				}
				if (target == TARGET_BOTH || target == TARGET_LOGGER) {
					logger.error(message);
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

}
