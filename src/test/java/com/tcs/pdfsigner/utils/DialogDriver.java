package com.tcs.pdfsigner.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Drives a modal dialog from its own thread while the test thread is blocked showing it. It
 * waits for a showing dialog that matches, runs the action on the event thread, and hides every
 * showing dialog when the action fails or nothing shows in time, so the test thread always
 * returns.
 */
public class DialogDriver extends Thread {

	private static final long WAIT_MILLIS = 20000;

	private final Predicate<JDialog> match;
	private final Consumer<JDialog> action;
	private volatile Throwable failure;

	private DialogDriver(Predicate<JDialog> match, Consumer<JDialog> action) {
		this.match = match;
		this.action = action;
		setDaemon(true);
	}

	/**
	 * Starts a driver; call this before the blocking call and finish after it.
	 */
	public static DialogDriver drive(Predicate<JDialog> match, Consumer<JDialog> action) {
		DialogDriver driver = new DialogDriver(match, action);
		driver.start();
		return driver;
	}

	@Override
	public void run() {
		try {
			JDialog dialog = null;
			long deadline = System.currentTimeMillis() + WAIT_MILLIS;
			while (dialog == null) {
				if (System.currentTimeMillis() > deadline)
					throw new AssertionError("No matching dialog was shown");
				Thread.sleep(50);
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && match.test((JDialog) window))
						dialog = (JDialog) window;
				}
			}
			JDialog found = dialog;
			SwingUtilities.invokeAndWait(() -> action.accept(found));
		} catch (Throwable t) {
			failure = t instanceof InvocationTargetException ? t.getCause() : t;
			SwingUtilities.invokeLater(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing())
						window.setVisible(false);
				}
			});
		}
	}

	/**
	 * Waits for the driver and rethrows what failed in it.
	 */
	public void finish() throws Throwable {
		join(WAIT_MILLIS);
		if (failure != null)
			throw failure;
	}

	/**
	 * The first component of type in container, searched depth first.
	 */
	public static <T extends Component> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * The button labelled text in container, or null.
	 */
	public static JButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && text.equals(((JButton) component).getText()))
				return (JButton) component;
			if (component instanceof Container) {
				JButton found = button((Container) component, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
