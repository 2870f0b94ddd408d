/*
 * Sends one message with Mail through a local GreenMail SMTP server and reads it back. Two
 * recipients give two stored copies. Each copy is a multipart with the text body first and the
 * attached file second, named after the file and holding its content. The two system properties
 * point Mail at the port the server chose.
 */
package com.brivetia.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail smtp;

	@After
	public void tearDown()
	{
		smtp.stop();
	}

	@Test
	public void sendsMessageWithAttachment() throws Exception
	{
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// The account must match the credentials given to Mail's constructor, or the login fails
		// and send reports false.
		smtp.setUser("sender@mail.example", "secret");
		System.setProperty("crashlog.smtp.host", "127.0.0.1");
		System.setProperty("crashlog.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		File file = tmp.newFile("Crash-2024-05-01 10.00.00.txt");
		Files.write(file.toPath(), "NullPointerException".getBytes("UTF-8"));

		Mail mail = new Mail("sender@mail.example", "secret");
		mail.setFrom("sender@mail.example");
		mail.setTo(new String[] { "a@mail.example", "b@mail.example" });
		mail.setSubject("Crash List");
		mail.setBody("see attached");
		mail.addAttachment(file.getAbsolutePath());
		assertTrue(mail.send());

		MimeMessage[] received = smtp.getReceivedMessages();
		// GreenMail stores one message per recipient, so two addresses give 2.
		assertEquals(2, received.length);
		assertEquals("Crash List", received[0].getSubject());
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		assertEquals("see attached", parts.getBodyPart(0).getContent());
		assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
		assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8").contains("NullPointerException"));
	}
}
