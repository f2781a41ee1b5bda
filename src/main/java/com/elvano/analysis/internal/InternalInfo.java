package com.elvano.analysis.internal;

import java.util.regex.Pattern;

/**
 * One analytics event, kept by DataHandler until ReportHandler has uploaded it.
 */
public class InternalInfo {

	private static final Pattern IPV4 = Pattern.compile(
			"((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

	private String eventId;

	private String eventLabel;

	private String description;

	private String stack;

	private String extra;

	/**
	 * True for an IPv4 or IPv6 literal; a host name is never looked up.
	 */
	public static boolean isIp(String text) {
		if (text == null) {
			return false;
		}
		if (IPV4.matcher(text).matches()) {
			return true;
		}
		if (!IPV6.matcher(text).matches()) {
			return false;
		}
		try {
			// A text of hex digits and colons is parsed as a literal, with no name lookup.
			return java.net.InetAddress.getByName(text) instanceof java.net.Inet6Address;
		} catch (Exception e) {
			return false;
		}
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventLabel() {
		return eventLabel;
	}

	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
