/*
 * Holds two phone-number strings that start empty and change only through the setters.
 * XmlSaxParser sets only the numbers that its record contains.
 */
package com.garvivik.dealerlocator.xmlUtil;

/**
 * The international and the local roadside assistance number of a country. A missing number is
 * "", which AssistanceNumberModel reads as not given.
 */
public class AssistancePhone {

	private String phoneInt = "";
	private String phoneLocal = "";

	public String getPhoneInt() {
		return phoneInt;
	}

	public void setPhoneInt(String phoneInt) {
		this.phoneInt = phoneInt;
	}

	public String getPhoneLocal() {
		return phoneLocal;
	}

	public void setPhoneLocal(String phoneLocal) {
		this.phoneLocal = phoneLocal;
	}
}
