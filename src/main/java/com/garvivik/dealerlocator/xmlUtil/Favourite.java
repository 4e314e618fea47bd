/*
 * Holds one saved dealer as XmlSaxParser.getFavourites fills it: ids and coordinates parsed to
 * numbers, and the other fields kept as the record's trimmed text.
 */
package com.garvivik.dealerlocator.xmlUtil;

/**
 * A dealer the user saved on the account server, as the log-in answer lists it.
 */
public class Favourite {

	private int favouriteid;
	private int userid;
	/**
	 * Kept as text, unlike the numeric favouriteid and userid, so it is stored exactly as the
	 * record gives it.
	 */
	private String dealerid;
	private String countrycode;
	private String city;
	private String name;
	/**
	 * Parsed with Double.parseDouble, so the record's value must be a decimal number such as
	 * 59.3293. Otherwise no further favourites are read.
	 */
	private double latitude;
	private double longitude;

	public int getFavouriteid() {
		return favouriteid;
	}

	public void setFavouriteid(int favouriteid) {
		this.favouriteid = favouriteid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getDealerid() {
		return dealerid;
	}

	public void setDealerid(String dealerid) {
		this.dealerid = dealerid;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
