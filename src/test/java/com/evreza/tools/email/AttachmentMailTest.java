package com.evreza.tools.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.HashMap;
import java.util.Scanner;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AttachmentMailTest {
	private GreenMail greenMail;
	private AttachmentMail am = new AttachmentMail("127.0.0.1", "3025");

	@Before
	public void startServer() {
		greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	@Test
	public void htmlMailCarriesHeadersAndAttachments() throws Exception {
		Object[][] table = {{"1", "aaa"}, {"2", "b\r\nb", null, "  c  "}};
		am.attachFile("target/table.xls", table);
		am.attachFile("target/测试.txt", "测试，测试");
		am.setCC("cc@mail.example");
		am.setBCC("bcc@mail.example");
		am.setPriority("2");
		am.sendAttachmentMail("to@mail.example", "对数报表", "from@mail.example", "<b>report</b>");
		am.sendAttachmentMailHtml("to@mail.example", "对数报表", "from@mail.example", "<b>report</b>");

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Each of the two sends delivers one copy per recipient (to, cc and bcc), so 2 × 3 = 6
		// messages arrive.
		assertEquals(6, received.length);
		// Headers and attachments set once must appear in the messages of both sends.
		for (MimeMessage msg : received) {
			assertEquals("to@mail.example", msg.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("cc@mail.example", msg.getRecipients(Message.RecipientType.CC)[0].toString());
			// The bcc recipient still gets a copy, but no delivered message may carry the header.
			assertNull(msg.getHeader("Bcc"));
			assertEquals("2", msg.getHeader("X-Priority")[0]);
			// The raw header must be encoded as GB2312, while getSubject decodes it back to the
			// Chinese text.
			assertTrue(msg.getHeader("Subject")[0].toUpperCase().contains("GB2312"));
			assertEquals("对数报表", msg.getSubject());
			HashMap<String,String> parts = parts(msg);
			assertEquals("<b>report</b>", parts.get(null));
			// Each cell ends with a tab and each row with CRLF. The embedded CRLF becomes two
			// spaces, null becomes an empty cell, and "  c  " is trimmed to c.
			assertEquals("1\taaa\t\r\n2\tb  b\t\tc\t\r\n", parts.get("target/table.xls"));
			assertTrue(parts.containsKey("target/测试.txt"));
		}
	}

	@Test
	public void attachmentsOfEveryKindAreSent() throws Exception {
		File file = new File("target/file.txt");
		am.attachFile("target/buffer.txt", new StringBuffer("buffer"));
		am.attachFile("file.txt", file);
		am.attachFile("target/file.txt", "file");
		am.attachFile2("target/buffer.txt");
		am.attachFileURI("uri.txt", "target/file.txt");
		am.sendAttachmentMail("to@mail.example", "kinds", null, "text");

		HashMap<String,String> parts = parts(greenMail.getReceivedMessages()[0]);
		// Both target/buffer.txt attachments share one map key, so the body plus five attachments
		// give five entries.
		assertEquals(5, parts.size());
		assertEquals("buffer", parts.get("target/buffer.txt"));
		assertEquals("file", parts.get("file.txt"));
		assertEquals("file", parts.get("target/file.txt"));
		assertEquals("file", parts.get("uri.txt"));
	}

	@Test
	public void plainMailNamesFilesByBareName() throws Exception {
		am.attachFile("target/first.txt", "first");
		am.attachFile("target/second.txt", "second");
		am.sendAttachmentMail_gj("to@mail.example", "plain", "from@mail.example", "plain text",
				new String[] {"target/first.txt", "target/second.txt"});

		MimeMessage msg = greenMail.getReceivedMessages()[0];
		assertEquals("plain", msg.getSubject());
		HashMap<String,String> parts = parts(msg);
		// The body plus two attachments, named by bare file name rather than the paths the other
		// send methods keep.
		assertEquals(3, parts.size());
		assertEquals("plain text", parts.get(null));
		assertEquals("first", parts.get("first.txt"));
		assertEquals("second", parts.get("second.txt"));
	}

	@Test
	public void missingHostOrRecipientThrowsBeforeSending() throws Exception {
		try {
			am.sendAttachmentMail(null, "subject", "from@mail.example", "text");
			fail();
		} catch (Exception expected) {
		}
		try {
			new AttachmentMail(null).sendAttachmentMailHtml("to@mail.example", "subject", null, "text");
			fail();
		} catch (Exception expected) {
		}
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void failedSendsReachTheCaller() throws Exception {
		am.attachFileURI("missing.txt", "target/missing.txt");
		try {
			am.sendAttachmentMail("to@mail.example", "subject", null, "text");
			fail();
		} catch (Exception expected) {
		}
		try {
			am.sendAttachmentMailHtml("to@mail.example", "subject", null, "text");
			fail();
		} catch (Exception expected) {
		}
		try {
			// This fresh sender lacks the missing URI attachment, so only the path passed to
			// sendAttachmentMail_gj can make it fail.
			new AttachmentMail("127.0.0.1", "3025").sendAttachmentMail_gj("to@mail.example", "subject", null, "text",
					new String[] {"target/missing.txt"});
			fail();
		} catch (Exception expected) {
		}
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void demoSendsToTheConfiguredServer() throws Exception {
		// main sends to the host and port from EmailProperties, so the server is restarted there;
		// stopServer then stops the replacement.
		greenMail.stop();
		greenMail = new GreenMail(new ServerSetup(EmailProperties.getEmailServerPort(), EmailProperties.getEmailServerHost(), ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		try {
			AttachmentMail.main(new String[0]);
		} finally {
			new File("中文.xls").delete();
			new File("测试.txt").delete();
		}
		MimeMessage msg = greenMail.getReceivedMessages()[0];
		assertEquals("test", msg.getSubject());
		assertEquals(3, parts(msg).size());
	}

	/**
	 * Each part's text under its decoded file name, the body under null.
	 */
	static HashMap<String,String> parts(MimeMessage msg) throws Exception {
		HashMap<String,String> parts = new HashMap<String,String>();
		Multipart multipart = (Multipart) msg.getContent();
		for (int i = 0; i < multipart.getCount(); i++) {
			Part part = multipart.getBodyPart(i);
			// Attachment names such as the Chinese one can arrive MIME-encoded, so they are
			// decoded before being used as keys.
			String name = part.getFileName() == null ? null : MimeUtility.decodeText(part.getFileName());
			// The \A delimiter makes next return the whole stream as one token; a later part with
			// the same name replaces an earlier one.
			parts.put(name, new Scanner(part.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		}
		return parts;
	}
}
