/*
 * Builds one MIME message from a MailMessage, either plain text or text plus the file as a second
 * part, and sends it through the SMTP host that the message names. Every failure is caught inside
 * send, which returns false and keeps the exception text for getErrorMessage, so callers check the
 * result instead of catching.
 */
package com.tcs.mailer.utils;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Sends a mail message over SMTP, with the signed file attached when asked.
 *
 */
public class DeliverMail {

	static Logger logger = Logger.getLogger(DeliverMail.class);

	boolean includeAttachment;
	String errorMessage = null;

	public DeliverMail(boolean includeAttachment) {
		this.includeAttachment = includeAttachment;
	}

	/**
	 * This method sends the message to the SMTP server given in it
	 * 
	 * @param mailMessage
	 * @return success/failure; on failure getErrorMessage tells why
	 */
	public boolean send(MailMessage mailMessage) {
		// Cleared first, so getErrorMessage never reports an earlier send's failure after a later
		// send succeeds.
		errorMessage = null;
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", mailMessage.getServerIp());
			String port = mailMessage.getServerPort();
			// A blank port leaves the SMTP default.
			if (port != null && port.trim().length() > 0)
				props.put("mail.smtp.port", port.trim());
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(mailMessage.getFrom()));
			// InternetAddress.parse accepts a comma-separated list, so one To string may name
			// several recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailMessage.getTo()));
			message.setSubject(mailMessage.getSubject());
			message.setSentDate(new Date());
			if (includeAttachment) {
				MimeBodyPart text = new MimeBodyPart();
				text.setText(mailMessage.getBody());
				MimeBodyPart file = new MimeBodyPart();
				// The body text and the file go in separate parts; a file that cannot be read
				// throws here, and send then returns false.
				file.attachFile(new File(mailMessage.getFilePath()));
				MimeMultipart multipart = new MimeMultipart();
				multipart.addBodyPart(text);
				multipart.addBodyPart(file);
				message.setContent(multipart);
			} else {
				message.setText(mailMessage.getBody());
			}
			Transport.send(message);
			return true;
		} catch (Exception exception) {
			// Some exceptions carry no message, so this can stay null even though the send failed.
			errorMessage = exception.getMessage();
			logger.error("Failed to send the mail to " + mailMessage.getTo() + " " + exception.toString());
			return false;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
