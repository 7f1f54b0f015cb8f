/*
 * Holds the values DeliverMail reads for one send; the setters check nothing.
 */
package com.tcs.mailer.utils;

/**
 * Details of one email: the server, the addresses, the text and the signed
 * file to attach.
 *
 */
public class MailMessage {

	/**
	 * Read only when the DeliverMail instance was built to include the attachment.
	 */
	private String filePath;
	private String serverIp;
	/**
	 * Kept as text; DeliverMail trims it and uses the SMTP default port when it is null or blank.
	 */
	private String serverPort;
	private String from;
	private String to;
	private String subject;
	private String body;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String value) {
		filePath = value;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String value) {
		serverIp = value;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String value) {
		serverPort = value;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		from = value;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String value) {
		to = value;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String value) {
		subject = value;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String value) {
		body = value;
	}
}
