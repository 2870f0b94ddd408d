/*
 * Builds and sends one plain-text message with file attachments over authenticated SMTP. Callers
 * set the subject, body, sender and recipients, add attachments, then call send. send assembles a
 * new session and message each time from the current fields. The sender defaults to the login
 * user, and attachments accumulate across sends because nothing clears them.
 */
package com.brivetia.crashlog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a crash list by SMTP, logged in as the sender. The server comes from the system properties
 * "crashlog.smtp.host" and "crashlog.smtp.port"; by default the submission port (587, STARTTLS when
 * offered) of "smtp." + the domain of the sender's address.
 */
public class Mail
{
	private static final String TAG = "Mail";

	private final String user;
	private final String password;
	private String subject = "";
	private String body = "";
	private String from;
	private String[] to = new String[0];
	/**
	 * Parts in the order added; in the sent message they follow the body part.
	 */
	private final ArrayList<MimeBodyPart> attachments = new ArrayList<MimeBodyPart>();

	public Mail(String user, String password)
	{
		this.user = user;
		this.password = password;
		this.from = user;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setTo(String[] to)
	{
		this.to = to;
	}

	public void addAttachment(String file) throws MessagingException
	{
		MimeBodyPart part = new MimeBodyPart();
		// Only the path is kept here. FileDataSource reads the file when the message is written
		// out, so the file must still exist when send runs.
		part.setDataHandler(new DataHandler(new FileDataSource(file)));
		part.setFileName(new File(file).getName());
		attachments.add(part);
	}

	/** @return true once the server has accepted the message */
	public boolean send() throws MessagingException
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("crashlog.smtp.host", "smtp." + user.substring(user.indexOf('@') + 1)));
		props.put("mail.smtp.port", System.getProperty("crashlog.smtp.port", "587"));
		// With auth on, the Authenticator below supplies the login user and password when the
		// server asks for them.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		Session session = Session.getInstance(props, new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		// Each address is parsed as given, and a malformed one throws AddressException before any
		// connection is made. An empty list makes Transport.send throw SendFailedException.
		InternetAddress[] recipients = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++)
		{
			recipients[i] = new InternetAddress(to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(subject);
		message.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		multipart.addBodyPart(text);
		for (MimeBodyPart part : attachments)
		{
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);

		// Transport.send connects, sends and closes, and any failure comes back as
		// MessagingException. send therefore returns true or throws; it never returns false.
		Transport.send(message);
		AndroidLog.d(TAG, "sent to " + recipients.length + " recipient(s)");
		return true;
	}
}
