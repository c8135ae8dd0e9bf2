/*
 * Checks VmWareLeefFormatter on login events created at 1000 ms and formatted for address
 * 10.1.1.1. The head holds the time, the address, fixed LEEF vendor fields and the event class
 * name. identSrc is expected only when the login has both a user and an address.
 */
package com.ixnotor.semsources.sources.vmware.api;

import static org.junit.Assert.assertEquals;

import com.vmware.vim25.Event;
import com.vmware.vim25.UserLoginSessionEvent;

import java.util.Calendar;

import org.junit.Test;

public class VmWareLeefFormatterTest {
	private static String format(Event event, String user, String message) {
		Calendar created = Calendar.getInstance();
		created.setTimeInMillis(1000L);
		event.setCreatedTime(created);
		event.setUserName(user);
		event.setFullFormattedMessage(message);
		return new VmWareLeefFormatter().formatEvent(event, "10.1.1.1");
	}

	@Test
	public void identSrcNeedsALoginWithAUserAndAnAddress() {
		String head = "1000 10.1.1.1 LEEF:1.0|EMC|VMWare|1|UserLoginSessionEvent|";
		UserLoginSessionEvent login = new UserLoginSessionEvent();
		login.setIpAddress("10.0.0.5");
		// An empty user still gives src, but not identSrc.
		assertEquals(head + "usrName=\tsrc=10.0.0.5\tdevTime=1000\tmsg=m", format(login, "", "m"));
		// No address: neither src nor identSrc (the failed lookup is only logged).
		assertEquals(head + "usrName=null\tdevTime=1000\tmsg=null", format(new UserLoginSessionEvent(), null, null));
	}
}
