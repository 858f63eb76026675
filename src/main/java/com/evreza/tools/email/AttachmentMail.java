/*
 * Builds and sends SMTP mail with a body part plus file attachments, using a host and port fixed
 * at construction. Callers first register attachments. The attachFile overloads either write
 * generated content (a tab-separated grid or a string) to a file under the given name, or take an
 * existing File, and store it in attachFile keyed by that name. attachFileURI stores a path string
 * that is opened only when a message is built. The cc, bcc and priority setters also feed the
 * later send. Each send method reads these fields into a new message, and because nothing clears
 * the maps, later sends on the same instance attach the same files again.
 */
package com.evreza.tools.email;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class AttachmentMail {
	private String	host;
	private String	port;

	private String	cc			= null;
	private String	bcc			= null;
	private String	priority	= null;

	/**
	 * Maps an attachment name to a path string. The path is neither read nor checked until a send
	 * method wraps it in a FileDataSource.
	 */
	private Hashtable attachFileURI;
	/**
	 * Maps an attachment name, later used as the MIME file name, to a File. Hashtable keys are
	 * unique, so reusing a name replaces the earlier file, and enumeration order follows the table
	 * rather than the order of calls.
	 */
	private Hashtable attachFile;

	public AttachmentMail(String host) {
		this.host = host;
		// Kept as a string because it is put straight into the mail properties.
		this.port = "25";
	}

	public AttachmentMail(String host, String port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Writes data as a text grid to fileName, which is relative to the working directory unless
	 * absolute, with the platform default charset, then registers that file. Each cell must be a
	 * String or the cast throws ClassCastException. Null cells become empty and the rest are
	 * trimmed. Every cell is followed by a tab and every row by CRLF, so the row {"1","aaa"}
	 * writes "1\taaa\t\r\n".
	 */
	public void attachFile(String fileName, Object[][] data) throws IOException{
		if (fileName == null || data == null){
			return;
		}
		
		File file = new File(fileName);
		FileWriter fwriter = new FileWriter(file);
		Object[] column = null;
		
		try {
			for(int i = 0; i < data.length; i ++){
				column = data[i];
				for(int j = 0; j < column.length; j ++){
					String columnStr = (String) column[j];
					columnStr = StrUtil.NullProcess(columnStr);
					// line breaks inside a cell become spaces so each row stays on one line
					for(int k = 0; k < columnStr.length(); k ++){
						// Swapping one character for one space keeps the length, so k stays in
						// range; "a\r\nb" becomes "a  b". Leading and trailing breaks are already
						// gone because of the trim.
						if("\r".equals(columnStr.substring(k, k + 1)) || "\n".equals(columnStr.substring(k, k + 1))){
							columnStr = columnStr.substring(0, k) + " " + columnStr.substring(k + 1);
						}
					}
					fwriter.write(columnStr + "\t");
				}
				fwriter.write("\r\n");
			}
		
			// Registration happens only after every write has succeeded.
			if (attachFile == null) {
				attachFile = new Hashtable();
			}
			if (fileName != null && file != null) {
				attachFile.put(fileName, file);
			}
		} finally {
			// Runs even when a write throws, releasing the handle; the partly written file is then
			// left on disk but not registered.
			if (fwriter != null){
				fwriter.close();
			}
		}
	}
	
	/**
	 * Registers an existing file under its own path as the name, without writing to it or checking
	 * that it exists. A null fileName makes new File throw NullPointerException before the map is
	 * touched.
	 */
	public void attachFile2(String fileName) throws IOException{
		File file = new File(fileName);
		
		if (attachFile == null) {
			attachFile = new Hashtable();
		}
		if (fileName != null && file != null) {
			attachFile.put(fileName, file);
		}
	}
	
	/**
	 * Registers a caller-supplied File under fileName. Null arguments are ignored without error.
	 */
	public void attachFile(String fileName, File file) {

		if (fileName == null || file == null)
			return;

		if (attachFile == null)
			attachFile = new Hashtable();

		if (fileName != null && file != null)
			attachFile.put(fileName, file);
	}
	
	/**
	 * Writes fileContent as is, in the platform default charset, to fileName and then registers
	 * that file. An earlier registration under the same name is replaced.
	 */
	public void attachFile(String fileName, String fileContent) throws IOException{
		if (fileName == null || fileContent == null){
			return;
		}
		
		File file = new File(fileName);
		FileWriter fwriter = new FileWriter(file);
		try {
			fwriter.write(fileContent);
			if (attachFile == null) {
				attachFile = new Hashtable();
			}
			if (fileName != null && file != null) {
				attachFile.put(fileName, file);
			}
		} finally {
			if (fwriter != null){
				fwriter.close();
			}
		}
	}
	
	public void attachFile(String fileName, StringBuffer fileContent) throws IOException{
		if (fileName == null || fileContent == null){
			return;
		}
		
		// Behaves exactly like the String overload, including creating the file.
		this.attachFile(fileName, fileContent.toString());
	}
	
	public void attachFileURI(String fileName, String fileURI) {

		if (fileName == null || fileURI == null)
			return;

		if (attachFileURI == null)
			attachFileURI = new Hashtable();

		if (fileName != null && fileURI != null)
			attachFileURI.put(fileName, fileURI);
	}

	/**
	 * Demo that sends one message with two generated attachments through the SMTP host named in
	 * email.properties.
	 */
	public static void main(String args[]) throws Exception {
		String host = null;
		String to = null;
		String subject = null;
		String from = null;
		String text = null;
		to = "recipient@mail.example";
		subject = "test";
		from = "dbmonitor@mail.example";
		text = "just java mail test这里有中文";
		host = EmailProperties.getEmailServerHost();

		AttachmentMail am = new AttachmentMail(host);

		String[] c1 = {"1", "aaa", "大通快递1"};
		String[] c2 = {"2", "bbb", "大通快递2"};
		String[] c3 = {"3", "ccc", "大通快递3"};
		Object[][] attachment = {c1,c2,c3};
		// Writes the three rows as tab-separated text into the working directory and registers the
		// file under that name.
		am.attachFile("中文.xls",attachment);
		
		am.attachFile("测试.txt","测试，测试");
		
		// Sent verbatim as the X-Priority header.
		am.setPriority("2");
		am.sendAttachmentMail(to, subject, from, text);
		System.out.println("Mail has sent successfully!");
	}

	/**
	 * host and to must be non-null or this throws before any connection is made. Address parse
	 * errors also propagate, and so do failures inside the try below, after they are printed.
	 */
	public void sendAttachmentMail(String to, String subject, String from, String text) throws Exception{
		if(host == null)
			throw new Exception("smtp Host不能为空！");
		if(to == null)
			throw new Exception("收件人地址不能为空！");
			
		// These are the JVM-wide system properties, so host and port stay set there after the
		// call, and the session also sees any other mail settings already present.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);

		// A new Session is built on every call, with no authenticator.
		Session session = Session.getInstance(props, null);
		Message msg = new MimeMessage(session);

		if (from != null)
			msg.setFrom(new InternetAddress(from));
		// Passing false makes the parse lenient, and a comma-separated to yields several
		// recipients.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));

		// An empty cc is skipped, just like null.
		if (cc != null && cc.length() > 0) {
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
		}

		if (bcc != null && bcc.length() > 0) {
			msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
		}

		if (priority != null) {
			msg.setHeader("X-Priority", priority);
		}

		// The subject becomes a GB2312 encoded-word, which lets the header carry Chinese text.
		msg.setSubject(MimeUtility.encodeWord(subject, "GB2312", null));
		msg.setSentDate(new Date());

		MimeBodyPart messageBodyPart = new MimeBodyPart();
		// The body part comes first, as UTF-8 text with subtype html, so text is interpreted as
		// HTML.
		messageBodyPart.setText(text,"utf-8","html");

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		// Path-based attachments are added before File-based ones. Within each map the order
		// follows Hashtable enumeration.
		if (attachFileURI != null) {
			String filename = null;
			Enumeration filenames = attachFileURI.keys();
			while (filenames.hasMoreElements()) {
				messageBodyPart = new MimeBodyPart();
				filename = (String) filenames.nextElement();
				// A missing file is not detected here. It fails inside Transport.send, and the
				// catch below passes it on.
				DataSource dataSource = new FileDataSource((String) attachFileURI.get(filename));
				messageBodyPart.setDataHandler(new DataHandler(dataSource));
				// The map key, not the file's own name, becomes the attachment name the recipient
				// sees.
				messageBodyPart.setFileName(MimeUtility.encodeWord(filename, "GB2312", null));
				multipart.addBodyPart(messageBodyPart);
			}
		}
		if (attachFile != null) {
			String filename = null;
			Enumeration filenames = attachFile.keys();
			while (filenames.hasMoreElements()) {
				messageBodyPart = new MimeBodyPart();
				filename = (String) filenames.nextElement();
				DataSource dataSource = new FileDataSource((File) attachFile.get(filename));
				messageBodyPart.setDataHandler(new DataHandler(dataSource));
				messageBodyPart.setFileName(MimeUtility.encodeWord(filename, "GB2312", null));
				multipart.addBodyPart(messageBodyPart);
			}
		}

		// setContent and the send both run inside the try, so any failure is printed with its
		// message and rethrown unchanged to the caller.
		try {
			msg.setContent(multipart);
			session.getTransport("smtp");
			Transport.send(msg);
		} catch (Exception ee) {
			System.out.println("ee=" + ee.getMessage());
			throw ee;
		}
	}
	
	/**
	 * Builds and sends the same message as sendAttachmentMail, step for step: the GB2312 subject,
	 * the UTF-8 HTML body, then both attachment maps.
	 */
	public void sendAttachmentMailHtml(String to, String subject, String from, String text) throws Exception{
		if(host == null)
			throw new Exception("smtp Host不能为空！");
		if(to == null)
			throw new Exception("收件人地址不能为空！");
		Properties props = System.getProperties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);

		Session session = Session.getInstance(props, null);
		Message msg = new MimeMessage(session);

		if (from != null)
			msg.setFrom(new InternetAddress(from));
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));

		if (cc != null && cc.length() > 0) {
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
		}

		if (bcc != null && bcc.length() > 0) {
			msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
		}

		if (priority != null) {
			msg.setHeader("X-Priority", priority);
		}

		msg.setSubject(MimeUtility.encodeWord(subject, "GB2312", null));
		msg.setSentDate(new Date());

		MimeBodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(text,"utf-8","html");

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		if (attachFileURI != null) {
			String filename = null;
			Enumeration filenames = attachFileURI.keys();
			while (filenames.hasMoreElements()) {
				messageBodyPart = new MimeBodyPart();
				filename = (String) filenames.nextElement();
				DataSource dataSource = new FileDataSource((String) attachFileURI.get(filename));
				messageBodyPart.setDataHandler(new DataHandler(dataSource));
				messageBodyPart.setFileName(MimeUtility.encodeWord(filename, "GB2312", null));
				multipart.addBodyPart(messageBodyPart);
			}
		}
		if (attachFile != null) {
			String filename = null;
			Enumeration filenames = attachFile.keys();
			while (filenames.hasMoreElements()) {
				messageBodyPart = new MimeBodyPart();
				filename = (String) filenames.nextElement();
				DataSource dataSource = new FileDataSource((File) attachFile.get(filename));
				messageBodyPart.setDataHandler(new DataHandler(dataSource));
				messageBodyPart.setFileName(MimeUtility.encodeWord(filename, "GB2312", null));
				multipart.addBodyPart(messageBodyPart);
			}
		}

		try {
			msg.setContent(multipart);
			session.getTransport("smtp");
			Transport.send(msg);
		} catch (Exception ee) {
			System.out.println("ee=" + ee.getMessage());
			throw ee;
		}
	}
	
	/**
	 * Differs from sendAttachmentMail in several ways. The subject and body get no explicit
	 * charset, and the body is plain text. The attachFile map is left out. Each path in
	 * attach_files adds a part named after its own file name. The sent date is set just before
	 * sending.
	 */
	public void sendAttachmentMail_gj(String to, String subject, String from, String text, String[] attach_files)
	throws Exception{
		if (host == null)
			throw new Exception("smtp Host不能为空！");
		if (to == null)
			throw new Exception("收件人地址不能为空！");

		Properties props = System.getProperties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		Session session = Session.getInstance(props, null);
		Message msg = new MimeMessage(session);

		if (from != null)
			msg.setFrom(new InternetAddress(from));

		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to,false));
		if (cc != null && cc.length() > 0) {
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
		}
		if (bcc != null && bcc.length() > 0) {
			msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
		}
		if (priority != null) {
			msg.setHeader("X-Priority", priority);
		}

		// Unlike the other send methods, the subject is set without an explicit charset or
		// encoding step.
		msg.setSubject(subject);

		MimeBodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(text);

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		if (attachFileURI != null) {
			String filename = null;
			Enumeration filenames = attachFileURI.keys();
			while (filenames.hasMoreElements()) {
				messageBodyPart = new MimeBodyPart();
				filename = (String) filenames.nextElement();
				DataSource dataSource = new FileDataSource((String) attachFileURI.get(filename));
				messageBodyPart.setDataHandler(new DataHandler(dataSource));
				messageBodyPart.setFileName(MimeUtility.encodeWord(filename, "GB2312", null));
				multipart.addBodyPart(messageBodyPart);
			}
		}

		try {
			// A bad path or null entry here fails inside the try and is printed, then thrown.
			if (attach_files != null) {
				for (int i = 0; i < attach_files.length; i++) {
					messageBodyPart = new MimeBodyPart();
					FileDataSource fds = new FileDataSource(attach_files[i]);
					messageBodyPart.setDataHandler(new DataHandler(fds));
					// getName gives the last path component, so "/tmp/a.txt" is attached as
					// "a.txt".
					messageBodyPart.setFileName(fds.getName());
					multipart.addBodyPart(messageBodyPart);
				}

			}

			msg.setContent(multipart);
			msg.setSentDate(new Date());

			Transport.send(msg);

			System.out.println("send successful.");
		} catch (Exception ep) {
			System.out.println("ep:" + ep.getMessage());
			throw ep;
		}
	}
	
	/**
	 * Takes a comma-separated address list; null or empty means no Bcc header.
	 */
	public void setBCC(String bcc) {
		this.bcc = bcc;
	}

	public void setCC(String cc) {
		this.cc = cc;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}
