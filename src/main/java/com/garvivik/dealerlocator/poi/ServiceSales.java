/*
 * Models one dealer location that offers service, sales or both: its name, address lines, day and
 * night phones, opening-time slots, service and sales tag flags, and a coordinate string, on top
 * of the id, country, position, favourite and toolkit state held by POI. Most getters return
 * stored values unchanged. The name, city and the first and sixth address lines switch to a
 * local-language variant only when the app's last chosen language equals the POI's country code,
 * ignoring case, and that variant is set and non-empty. The constructor never fills the
 * local-language fields, so callers must use the setters after construction for the switch to have
 * any effect.
 */
package com.garvivik.dealerlocator.poi;

import android.util.Log;

import com.garvivik.dealerlocator.ApplicationEx;

/**
 * Every accessor overrides a POI member, so code holding a POI reference gets the local-language
 * switching without knowing this subclass.
 */
public class ServiceSales extends POI {

	/**
	 * Base-language name, returned by getName when no local variant applies, and by toString in
	 * every case.
	 */
	private String name;
	private String city;
	private String adress1;
	private String adress2;
	private String adress3;
	private String adress4;
	private String adress5;
	private String adress6;
	private String phone;
	private String phoneNight;
	/**
	 * Whether the location offers service and whether it offers sales; the two are independent, so
	 * both can be true at once.
	 */
	private boolean isService;
	private boolean isSales;
	private boolean isOpen24Hours;
	/**
	 * Tag flags, three under service and four under sales; each is stored and returned as given,
	 * with no check against isService or isSales.
	 */
	private boolean hasServiceTruckTag;
	private boolean hasServiceBusTag;
	private boolean hasServiceEnginesTag;
	private boolean hasSalesTruckTag;
	private boolean hasSalesBusTag;
	private boolean hasSalesEnginesTag;
	private boolean hasSalesPartsTag;
	/**
	 * Four numbered slots each for days, hours, daysTo and hoursNew, kept as free text; nothing
	 * here parses them or checks that slot numbers line up across the four groups.
	 */
	private String days1;
	private String days2;
	private String days3;
	private String days4;
	private String hours1;
	private String hours2;
	private String hours3;
	private String hours4;
	private String daysTo1;
	private String daysTo2;
	private String daysTo3;
	private String daysTo4;
	private String hoursNew1;
	private String hoursNew2;
	private String hoursNew3;
	private String hoursNew4;
	/**
	 * Kept as raw text apart from the numeric longitude and latitude passed to POI; nothing here
	 * converts one into the other or keeps them in step.
	 */
	private String gpsCoordinates;

	// For local language
	private String nameLocalLanguage;
	/**
	 * Read by both getCity and getAdress6, so setting it can change what both of them return.
	 */
	private String cityLocalLanguage;
	/**
	 * Set and read only through their own accessors; of the six, only the first is consulted by a
	 * display getter.
	 */
	private String adresssLocalLanguage1;
	private String adresssLocalLanguage2;
	private String adresssLocalLanguage3;
	private String adresssLocalLanguage4;
	private String adresssLocalLanguage5;
	private String adresssLocalLanguage6;

	/**
	 * Leaves every string null and every flag false; getName and toString then return null until
	 * setName is called.
	 */
	public ServiceSales() {
	}

	/**
	 * Takes every base-language field in one call, but none of the local-language fields, which
	 * start null until set.
	 */
	public ServiceSales(String id, String countryCode, double longitude, double latitude, boolean isFavorite, double usersCurrentLatitude,
			double usersCurrentLongitude, boolean isToolkit, String name, String city, String phone, String phoneNight, String adress1, String adress2,
			String adress3, String adress4, String adress5, String adress6, boolean isService, boolean isSales, boolean isOpen24Hours,
			boolean hasServiceTruckTag, boolean hasServiceBusTag, boolean hasServiceEnginesTag, boolean hasSalesTruckTag,
			boolean hasSalesBusTag, boolean hasSalesEnginesTag, boolean hasSalesPartsTag, String days1, String days2, String days3,
			String days4, String hours1, String hours2, String hours3, String hours4, String daysTo1, String daysTo2, String daysTo3,
			String daysTo4, String hoursNew1, String hoursNew2, String hoursNew3, String hoursNew4, String gpsCoordinates) {
		// Id, country code, coordinates, favourite and toolkit state live in POI, not in this class.
		super(id, countryCode, longitude, latitude, isFavorite, usersCurrentLatitude, usersCurrentLongitude, isToolkit);
		this.name = name;
		this.city = city;
		this.adress1 = adress1;
		this.adress2 = adress2;
		this.adress3 = adress3;
		this.adress4 = adress4;
		this.adress5 = adress5;
		this.adress6 = adress6;
		this.phone = phone;
		this.phoneNight = phoneNight;
		this.isService = isService;
		this.isSales = isSales;
		this.isOpen24Hours = isOpen24Hours;
		this.hasServiceTruckTag = hasServiceTruckTag;
		this.hasServiceBusTag = hasServiceBusTag;
		this.hasServiceEnginesTag = hasServiceEnginesTag;
		this.hasSalesTruckTag = hasSalesTruckTag;
		this.hasSalesBusTag = hasSalesBusTag;
		this.hasSalesEnginesTag = hasSalesEnginesTag;
		this.hasSalesPartsTag = hasSalesPartsTag;
		this.days1 = days1;
		this.days2 = days2;
		this.days3 = days3;
		this.days4 = days4;
		this.hours1 = hours1;
		this.hours2 = hours2;
		this.hours3 = hours3;
		this.hours4 = hours4;
		this.daysTo1 = daysTo1;
		this.daysTo2 = daysTo2;
		this.daysTo3 = daysTo3;
		this.daysTo4 = daysTo4;
		this.hoursNew1 = hoursNew1;
		this.hoursNew2 = hoursNew2;
		this.hoursNew3 = hoursNew3;
		this.hoursNew4 = hoursNew4;
		this.gpsCoordinates = gpsCoordinates;
	}

	@Override
	public String getName() {
		// Logs the chosen language and country code at verbose level on every call, so a list that
		// redraws names often will write many log lines.
		Log.v("getName", ApplicationEx.getLastKnownChosenLanguage() + " " + this.getCountry());
		// Example: language "de", country "DE" and local name "Müller" gives "Müller". If the
		// local name is "" or null, or the language is "en", the base name is returned instead.
		// The null check runs before length(), so an unset local name is never dereferenced.
		return ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase(this.getCountry())
				&& (this.getNameLocalLanguage() != null && this.getNameLocalLanguage().length() > 0) ? this.getNameLocalLanguage()
				: this.name;
	}

	/**
	 * Writes only the base name; if the language and country match and a local name is set,
	 * getName keeps returning the local one.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCity() {
		// Same rule as getName with the city fields, but without the log call. For example,
		// country "fr" with language "FR" and local city "Lyon" returns "Lyon".
		return ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase(this.getCountry())
				&& (this.getCityLocalLanguage() != null && this.getCityLocalLanguage().length() > 0) ? this.getCityLocalLanguage()
				: this.city;
	}

	@Override
	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getAdress1() {
		// This line and the sixth (the city) have a local-language lookup with the same language and
		// country rule. Lines two to five return the base text even when a local variant was set.
		return ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase(this.getCountry())
				&& (this.getAdressLocalLanguage1() != null && this.getAdressLocalLanguage1().length() > 0) ? this.getAdressLocalLanguage1()
				: this.adress1;
	}

	@Override
	public void setAdress1(String adress1) {
		// Writes only the base first line; getAdress1 can still prefer the local first line.
		this.adress1 = adress1;
	}

	/**
	 * Returns the stored second line whatever the chosen language is, and the same holds for lines
	 * three to five.
	 */
	@Override
	public String getAdress2() {
		return adress2;
	}

	@Override
	public void setAdress2(String adress2) {
		this.adress2 = adress2;
	}

	@Override
	public String getAdress3() {
		return adress3;
	}

	@Override
	public void setAdress3(String adress3) {
		this.adress3 = adress3;
	}

	@Override
	public String getAdress4() {
		return adress4;
	}

	@Override
	public void setAdress4(String adress4) {
		this.adress4 = adress4;
	}

	@Override
	public String getAdress5() {
		return adress5;
	}

	@Override
	public void setAdress5(String adress5) {
		this.adress5 = adress5;
	}

	@Override
	public String getAdress6() {
		// The fallback is the stored sixth line, but the local value tested and returned is the
		// local city. If the language matches and a local city is set, this returns the same text
		// as getCity.
		return ApplicationEx.getLastKnownChosenLanguage().equalsIgnoreCase(this.getCountry())
				&& (this.getCityLocalLanguage() != null && this.getCityLocalLanguage().length() > 0) ? this.getCityLocalLanguage()
				: this.adress6;
	}

	@Override
	public void setAdress6(String adress6) {
		this.adress6 = adress6;
	}

	@Override
	public String getAdressLocalLanguage1() {
		// Returns the stored local text directly, with no language check, so callers can read it
		// even when the display getter would fall back.
		return adresssLocalLanguage1;
	}

	@Override
	public void setAdressLocalLanguage1(String adressLocalLanguage1) {
		this.adresssLocalLanguage1 = adressLocalLanguage1;
	}

	@Override
	public String getAdressLocalLanguage2() {
		return adresssLocalLanguage2;
	}

	@Override
	public void setAdressLocalLanguage2(String adressLocalLanguage2) {
		this.adresssLocalLanguage2 = adressLocalLanguage2;
	}

	@Override
	public String getAdressLocalLanguage3() {
		return adresssLocalLanguage3;
	}

	@Override
	public void setAdressLocalLanguage3(String adressLocalLanguage3) {
		this.adresssLocalLanguage3 = adressLocalLanguage3;
	}

	@Override
	public String getAdressLocalLanguage4() {
		return adresssLocalLanguage4;
	}

	@Override
	public void setAdressLocalLanguage4(String adressLocalLanguage4) {
		this.adresssLocalLanguage4 = adressLocalLanguage4;
	}

	@Override
	public String getAdressLocalLanguage5() {
		return adresssLocalLanguage5;
	}

	@Override
	public void setAdressLocalLanguage5(String adressLocalLanguage5) {
		this.adresssLocalLanguage5 = adressLocalLanguage5;
	}

	@Override
	public String getAdressLocalLanguage6() {
		return adresssLocalLanguage6;
	}

	@Override
	public void setAdressLocalLanguage6(String adressLocalLanguage6) {
		this.adresssLocalLanguage6 = adressLocalLanguage6;
	}

	@Override
	public String getPhone() {
		// The day phone and the night phone are separate fields; nothing here chooses between them
		// by time or by the 24-hour flag.
		return phone;
	}

	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getPhoneNight() {
		return phoneNight;
	}

	@Override
	public void setPhoneNight(String phoneNight) {
		this.phoneNight = phoneNight;
	}

	@Override
	public boolean isService() {
		return isService;
	}

	@Override
	public void setService(boolean isService) {
		this.isService = isService;
	}

	@Override
	public boolean isSales() {
		return isSales;
	}

	@Override
	public void setSales(boolean isSales) {
		this.isSales = isSales;
	}

	@Override
	public boolean isOpen24Hours() {
		// Stored separately from the day and hour slots; setting it neither clears nor overrides
		// those values.
		return isOpen24Hours;
	}

	@Override
	public void setOpen24Hours(boolean isOpen24Hours) {
		this.isOpen24Hours = isOpen24Hours;
	}

	@Override
	public boolean hasServiceTruckTag() {
		return hasServiceTruckTag;
	}

	@Override
	public void setServiceTruckTag(boolean hasServiceTruckTag) {
		this.hasServiceTruckTag = hasServiceTruckTag;
	}

	@Override
	public boolean hasServiceBusTag() {
		return hasServiceBusTag;
	}

	@Override
	public void setServiceBusTag(boolean hasServiceBusTag) {
		this.hasServiceBusTag = hasServiceBusTag;
	}

	@Override
	public boolean hasServiceEnginesTag() {
		return hasServiceEnginesTag;
	}

	@Override
	public void setServiceEnginesTag(boolean hasServiceEnginesTag) {
		this.hasServiceEnginesTag = hasServiceEnginesTag;
	}

	@Override
	public boolean hasSalesTruckTag() {
		return hasSalesTruckTag;
	}

	@Override
	public void setSalesTruckTag(boolean hasSalesTruckTag) {
		this.hasSalesTruckTag = hasSalesTruckTag;
	}

	@Override
	public boolean hasSalesBusTag() {
		return hasSalesBusTag;
	}

	@Override
	public void setSalesBusTag(boolean hasSalesBusTag) {
		this.hasSalesBusTag = hasSalesBusTag;
	}

	@Override
	public boolean hasSalesEnginesTag() {
		return hasSalesEnginesTag;
	}

	@Override
	public void setSalesEnginesTag(boolean hasSalesEnginesTag) {
		this.hasSalesEnginesTag = hasSalesEnginesTag;
	}

	@Override
	public boolean hasSalesPartsTag() {
		return hasSalesPartsTag;
	}

	@Override
	public void setSalesPartsTag(boolean hasSalesPartsTag) {
		this.hasSalesPartsTag = hasSalesPartsTag;
	}

	@Override
	public String getOpenDays1() {
		// Returns the stored slot text as given; an unset slot yields null, which callers must
		// handle.
		return days1;
	}

	@Override
	public void setOpenDays1(String days1) {
		this.days1 = days1;
	}

	@Override
	public String getOpenDays2() {
		return days2;
	}

	@Override
	public void setOpenDays2(String days2) {
		this.days2 = days2;
	}

	@Override
	public String getOpenDays3() {
		return days3;
	}

	@Override
	public void setOpenDays3(String days3) {
		this.days3 = days3;
	}

	@Override
	public String getOpenDays4() {
		return days4;
	}

	@Override
	public void setOpenDays4(String days4) {
		this.days4 = days4;
	}

	@Override
	public String getOpenHours1() {
		return hours1;
	}

	@Override
	public void setOpenHours1(String hours1) {
		this.hours1 = hours1;
	}

	@Override
	public String getOpenHours2() {
		return hours2;
	}

	@Override
	public void setOpenHours2(String hours2) {
		this.hours2 = hours2;
	}

	@Override
	public String getOpenHours3() {
		return hours3;
	}

	@Override
	public void setOpenHours3(String hours3) {
		this.hours3 = hours3;
	}

	@Override
	public String getOpenHours4() {
		return hours4;
	}

	@Override
	public void setOpenHours4(String hours4) {
		this.hours4 = hours4;
	}

	@Override
	public String getOpenDaysTo1() {
		return daysTo1;
	}

	@Override
	public void setOpenDaysTo1(String daysTo1) {
		this.daysTo1 = daysTo1;
	}

	@Override
	public String getOpenDaysTo2() {
		return daysTo2;
	}

	@Override
	public void setOpenDaysTo2(String daysTo2) {
		this.daysTo2 = daysTo2;
	}

	@Override
	public String getOpenDaysTo3() {
		return daysTo3;
	}

	@Override
	public void setOpenDaysTo3(String daysTo3) {
		this.daysTo3 = daysTo3;
	}

	@Override
	public String getOpenDaysTo4() {
		return daysTo4;
	}

	@Override
	public void setOpenDaysTo4(String daysTo4) {
		this.daysTo4 = daysTo4;
	}

	@Override
	public String getOpenHoursNew1() {
		return hoursNew1;
	}

	@Override
	public void setOpenHoursNew1(String hoursNew1) {
		this.hoursNew1 = hoursNew1;
	}

	@Override
	public String getOpenHoursNew2() {
		return hoursNew2;
	}

	@Override
	public void setOpenHoursNew2(String hoursNew2) {
		this.hoursNew2 = hoursNew2;
	}

	@Override
	public String getOpenHoursNew3() {
		return hoursNew3;
	}

	@Override
	public void setOpenHoursNew3(String hoursNew3) {
		this.hoursNew3 = hoursNew3;
	}

	@Override
	public String getOpenHoursNew4() {
		return hoursNew4;
	}

	@Override
	public void setOpenHoursNew4(String hoursNew4) {
		this.hoursNew4 = hoursNew4;
	}

	@Override
	public String getGpsCoordinates() {
		// Returned as stored, with no parsing, so a bad value only shows up in whatever code reads
		// it.
		return gpsCoordinates;
	}

	@Override
	public void setGpsCoordinates(String gpsCoordinates) {
		this.gpsCoordinates = gpsCoordinates;
	}

	@Override
	public String toString() {
		// Always returns the base name, never the local one, so list adapters that rely on
		// toString skip the language rule and may show null after the default constructor.
		return this.name;
	}

	@Override
	public String getNameLocalLanguage() {
		// Raw accessor that getName uses for its test; it applies no language or empty-string
		// check of its own.
		return this.nameLocalLanguage;
	}

	@Override
	public void setNameLocalLanguage(String nameLocalLanguage) {
		this.nameLocalLanguage = nameLocalLanguage;
	}

	@Override
	public String getCityLocalLanguage() {
		// Raw accessor read by getCity and getAdress6 for their language test and result.
		return this.cityLocalLanguage;
	}

	@Override
	public void setCityLocalLanguage(String cityLocalLanguage) {
		this.cityLocalLanguage = cityLocalLanguage;
	}
}
