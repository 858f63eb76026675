/*
 * Checks that EmailProperties exposes the host, both ports and the recipient from the classpath
 * settings, with the ports as Integer values.
 */
package com.evreza.tools.email;

import static org.junit.Assert.*;

import org.junit.Test;

public class EmailPropertiesTest {

	@Test
	public void settingsAreLoadedFromTheClasspath() {
		assertEquals("127.0.0.1", EmailProperties.getEmailServerHost());
		assertEquals(Integer.valueOf(25), EmailProperties.getEmailServerPort());
		assertEquals(Integer.valueOf(465), EmailProperties.getEmailTslPost());
		assertEquals("recipient@mail.example", EmailProperties.getEmailTo());
	}
}
