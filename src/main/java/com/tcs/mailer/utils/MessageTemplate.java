package com.tcs.mailer.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

/**
 * Reads an email message template and replaces its %TOKEN% place holders.
 *
 */
public class MessageTemplate {

	static Logger logger = Logger.getLogger(MessageTemplate.class);

	/**
	 * This method reads the template file
	 * 
	 * @param path - template file path
	 * @return the file's bytes, null when it cannot be read
	 */
	public byte[] readTemplate(String path) {
		if (path == null) {
			logger.error("Message template path is not available.");
			return null;
		}
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException | RuntimeException exception) {
			logger.error("Failed to read the message template " + path + " " + exception.toString());
			return null;
		}
	}

	/**
	 * This method replaces every %token% in the message with the value
	 * 
	 * @param message
	 * @param token - token name without the '%' signs
	 * @param value
	 * @return a new buffer, null when the value is null
	 */
	public StringBuffer replaceToken(StringBuffer message, String token, String value) {
		if (message == null || token == null || value == null)
			return null;
		return new StringBuffer(message.toString().replace("%" + token + "%", value));
	}
}
