/*
 * Holds one country-list entry as XmlSaxParser.getCountries fills it: the code and name as read,
 * and the two dealer counts parsed from the record's service and sales texts.
 */
package com.garvivik.dealerlocator.xmlUtil;

/**
 * A country of the country list with its number of service and of sales dealers.
 */
public class Country {

	private String countryCode;
	private String countryName;
	/**
	 * Zero until set. getCountries sets both counts, or returns no list at all.
	 */
	private int numberOfService;
	private int numberOfSales;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public int getNumberOfService() {
		return numberOfService;
	}

	public void setNumberOfService(int numberOfService) {
		this.numberOfService = numberOfService;
	}

	public int getNumberOfSales() {
		return numberOfSales;
	}

	public void setNumberOfSales(int numberOfSales) {
		this.numberOfSales = numberOfSales;
	}
}
