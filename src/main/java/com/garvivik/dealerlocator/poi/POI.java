/*
 * Holds the data shared by every dealer: an id, a country code, numeric coordinates, favorite and
 * toolkit flags, and a cached distance from the user. Subclasses hold the names, addresses,
 * phones, opening times and service or sales tags behind the abstract accessors. The distance is
 * worked out by calculateGeoDistance from the stored latitude and longitude, once in the
 * constructor and again on each setDistanceFromUser call. Changing the coordinates through
 * setLatitude or setLongitude does not refresh it, so call setDistanceFromUser afterwards.
 */
package com.garvivik.dealerlocator.poi;

import android.location.Location;

/**
 * Base class for a point of interest (a service and/or sales dealer).
 */
public abstract class POI {

	private String id;
	private String countryCode;
	private double longitude;
	private double latitude;
	/**
	 * Distance in meters from Location.distanceBetween. It stays at its default 0 when the
	 * constructor gets an unknown user position, but setDistanceFromUser stores -1 in that case.
	 */
	private double distanceFromUser;
	private boolean favorite;
    private boolean isToolkit;


	public POI ()
	{ 
		//empty constructor
	}

	/**
	 * The dealer's coordinates come longitude first, but the user's position comes latitude first.
	 * For example, POI(id, cc, 18.07, 59.33, false, 57.70, 11.97, false) stores latitude 59.33 and
	 * longitude 18.07, and measures the distance to the user at latitude 57.70, longitude 11.97.
	 */
	public POI (String id, String countryCode, double longitudeCoords, double latitudeCoords, boolean favorite, double usersCurrentLatitude, double usersCurrentLongitude, boolean isToolkit)
	{ 
		this.id = id;
		this.countryCode = countryCode;
		this.longitude = longitudeCoords;
		this.latitude = latitudeCoords;
		this.favorite = favorite;
		this.isToolkit = isToolkit;
		// A value of exactly -1 in either user coordinate marks the position as unknown, so no
		// distance is computed here.
		if (usersCurrentLatitude==-1 || usersCurrentLongitude==-1)
		{}
		else
		{
			this.distanceFromUser = calculateGeoDistance(this.latitude, this.longitude, usersCurrentLatitude, usersCurrentLongitude);
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public abstract String getName();


	public abstract void setName(String name);


	public String getCountry() {
		return countryCode;
	}

	public void setCountry(String countryCode) {
		this.countryCode = countryCode;
	}
	public abstract String getCity();


	public abstract void setCity(String city);


	public abstract String getPhone();


	public abstract void setPhone(String phone);


	public abstract String getPhoneNight();


	public abstract void setPhoneNight(String phoneNight);


	public abstract String getAdress1();


	public abstract void setAdress1(String adress1);


	public abstract String getAdress2();


	public abstract void setAdress2(String adress2);


	public abstract String getAdress3();


	public abstract void setAdress3(String adress3);


	public abstract String getAdress4();


	public abstract void setAdress4(String adress4);


	public abstract String getAdress5();


	public abstract void setAdress5(String adress5);


	public abstract String getAdress6();


	public abstract void setAdress6(String adress6);


	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * POIHandler passes a display string built from the parsed degree, type and decimal fields. It
	 * is kept apart from the numeric latitude and longitude, which are set through setLatitude and
	 * setLongitude.
	 */
	public abstract void setGpsCoordinates(String gpsCoords);

	public abstract String getGpsCoordinates();


	public abstract String getNameLocalLanguage();


	public abstract void setNameLocalLanguage(String nameLocalLanguage);


	public abstract String getCityLocalLanguage();


	public abstract void setCityLocalLanguage(String cityLocalLanguage);


	public abstract String getAdressLocalLanguage1();


	public abstract void setAdressLocalLanguage1(String adressLocalLanguage);


	public abstract String getAdressLocalLanguage2();


	public abstract void setAdressLocalLanguage2(String adressLocalLanguage);


	public abstract String getAdressLocalLanguage3();


	public abstract void setAdressLocalLanguage3(String adressLocalLanguage);


	public abstract String getAdressLocalLanguage4();


	public abstract void setAdressLocalLanguage4(String adressLocalLanguage);


	public abstract String getAdressLocalLanguage5();


	public abstract void setAdressLocalLanguage5(String adressLocalLanguage);


	public abstract String getAdressLocalLanguage6();


	public abstract void setAdressLocalLanguage6(String adressLocalLanguage);


	public abstract String getOpenDays1();


	public abstract void setOpenDays1(String openDays);


	public abstract String getOpenDays2();


	public abstract void setOpenDays2(String openDays);


	public abstract String getOpenDays3();


	public abstract void setOpenDays3(String openDays);


	public abstract String getOpenDays4();


	public abstract void setOpenDays4(String openDays);


	public abstract String getOpenDaysTo1();


	public abstract void setOpenDaysTo1(String openDaysTo);


	public abstract String getOpenDaysTo2();


	public abstract void setOpenDaysTo2(String openDaysTo);


	public abstract String getOpenDaysTo3();


	public abstract void setOpenDaysTo3(String openDaysTo);


	public abstract String getOpenDaysTo4();


	public abstract void setOpenDaysTo4(String openDaysTo);


	public abstract String getOpenHours1();


	public abstract void setOpenHours1(String openHours);


	public abstract String getOpenHours2();


	public abstract void setOpenHours2(String openHours);


	public abstract String getOpenHours3();


	public abstract void setOpenHours3(String openHours);


	public abstract String getOpenHours4();


	public abstract void setOpenHours4(String openHours);


	public abstract String getOpenHoursNew1();


	public abstract void setOpenHoursNew1(String openHoursNew);


	public abstract String getOpenHoursNew2();


	public abstract void setOpenHoursNew2(String openHoursNew);


	public abstract String getOpenHoursNew3();


	public abstract void setOpenHoursNew3(String openHoursNew);


	public abstract String getOpenHoursNew4();


	public abstract void setOpenHoursNew4(String openHoursNew);


	/**
	 * POIHandler sets this when a record ends. It is true if the record has any service truck, bus
	 * or engine tag. The matching sales flag uses the sales truck, bus and engine tags, but not
	 * the parts tag.
	 */
	public abstract boolean isService();

	public abstract void setService(boolean service);

	public abstract boolean isSales();

	public abstract void setSales(boolean sales);

	/**
	 * POIHandler sets this to false for every record it parses.
	 */
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * POIModel sorts dealers by this value, so a -1 left by an unknown user position sorts before
	 * every real distance.
	 */
	public double getDistanceFromUser() {
		return distanceFromUser;
	}

	/**
	 * Recomputes the distance from the coordinates stored now, which makes this the call to use
	 * after the coordinates change. A -1 in either user coordinate stores -1 instead of a
	 * distance.
	 */
	public void setDistanceFromUser(double usersCurrentLatitude, double usersCurrentLongitude) {
		if (usersCurrentLatitude==-1 || usersCurrentLongitude==-1)
		{
			this.distanceFromUser = -1;
		}
		else
		{
			this.distanceFromUser = calculateGeoDistance(this.latitude, this.longitude, usersCurrentLatitude, usersCurrentLongitude);
		}
	}


	/**
	 * Gives the distance in meters between the two points. Any exception thrown during the
	 * calculation is swallowed, and 0 is returned, the same value as two identical points.
	 */
	private double calculateGeoDistance(double poiLatCoord, double poiLongCoord, double usersCurrentLatitude, double usersCurrentLongitude) {
		double distance = 0;

		try {
			// The three slots let distanceBetween also write the initial and final bearings, but
			// only index 0, the distance, is read.
			float[] results = new float[3];
			Location.distanceBetween(poiLatCoord, poiLongCoord, usersCurrentLatitude, usersCurrentLongitude, results );
			distance = results[0];
		} catch(Exception e) {
		}

		return distance;
	}

	public abstract void setOpen24Hours(boolean isOpen24Hours);

	public abstract boolean isOpen24Hours();
	public abstract void setServiceTruckTag(boolean hasTruckTag);

	public abstract boolean hasServiceTruckTag(); 



	public abstract void setServiceBusTag(boolean hasBusTag);

	public abstract boolean hasServiceBusTag(); 
	public abstract void setServiceEnginesTag(boolean hasEnginesTag);
	public abstract boolean hasServiceEnginesTag(); 

	public abstract void setSalesTruckTag(boolean hasTruckTag);

	public abstract boolean hasSalesTruckTag(); 
	public abstract void setSalesBusTag(boolean hasBusTag);
	public abstract boolean hasSalesBusTag(); 
	public abstract void setSalesEnginesTag(boolean hasEnginesTag);
	public abstract boolean hasSalesEnginesTag(); 


	public abstract void setSalesPartsTag(boolean hasPartsTag);

	public abstract boolean hasSalesPartsTag(); 



	public boolean isToolkit() {
		return isToolkit;
	}

	public void setToolkit(boolean isToolkit) {
		this.isToolkit = isToolkit;
	}

	/**
	 * Being abstract here, toString must be overridden by every concrete subclass instead of using
	 * Object's version.
	 */
	public abstract String toString ();


}
