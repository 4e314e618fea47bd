/*
 * Parses a station XML feed with SAX into a map of POI objects keyed by station ID, then offers
 * the stations that carry the toolkit flag as a list sorted by city. startElement raises a flag
 * for each known element and starts gathering text, and characters collects the pieces. endElement
 * then replays the gathered text through characters once, so the raised flag picks which POI
 * setter receives it. A Stations record and a Stations_Features record with the same StationID
 * update one shared POI object. Parsing must finish before getModel or getPOIsList is called,
 * because the map exists only once a StationsInfoSchema element has started.
 */
package com.garvivik.dealerlocator.poi;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX callbacks share state only through the fields below (flags, str, poi, coordinate parts
 * and poiModel), so one instance holds the state of one parse at a time.
 */
public class NewPOIHandler extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean is_stations_feature_tag = false;
	/**
	 * Raised for the whole Stations element; the general fields (city, name, address, coordinates,
	 * repair and sales flags) are stored only while it is true.
	 */
	private boolean is_stations_tag = false;
	private boolean is_currentStation_tag = false;
	/**
	 * The last station ID read in either section, used only as the key for looking up or creating
	 * the current POI.
	 */
	private String currentStationID = null;
	/**
	 * Each opening-hours flag is raised at its element's start and cleared as soon as its text is
	 * stored, and again at the element's end, so an empty element leaves no flag raised for later
	 * text.
	 */
	private boolean is_open_days1_tag = false;
	private boolean is_open_days2_tag = false;
	private boolean is_open_days3_tag = false;
	private boolean is_open_days4_tag = false;
	private boolean is_open_hours1_tag = false;
	private boolean is_open_hours2_tag = false;
	private boolean is_open_hours3_tag = false;
	private boolean is_open_hours4_tag = false;
	private boolean is_open_days_to1_tag = false;
	private boolean is_open_days_to2_tag = false;
	private boolean is_open_days_to3_tag = false;
	private boolean is_open_days_to4_tag = false;
	private boolean is_open_hours_new1_tag = false;
	private boolean is_open_hours_new2_tag = false;
	private boolean is_open_hours_new3_tag = false;
	private boolean is_open_hours_new4_tag = false;

	/**
	 * These flags are honoured only inside a Stations element; inside Stations_Features their text
	 * is ignored.
	 */
	private boolean is_city_tag = false;
	private boolean is_company_name_tag = false;
	private boolean is_name_local_language_tag = false;
	private boolean is_city_local_language_tag = false;
	private boolean is_country_tag = false;
	private boolean is_phone_tag = false;
	private boolean is_night_phone_tag = false;
	private boolean is_visiting_adress_tag = false;
	private boolean is_visiting_adress_postal_code = false;
	private boolean is_visiting_adress_postal_city = false;
	private boolean is_visiting_adress_tag_local_language = false;
	private boolean is_visiting_adress_postal_code_local_language = false;
	private boolean is_visiting_adress_postal_city_local_language = false;
	private boolean is_toolkit_tag = false;
	private boolean is_repairs_trucks_tag = false;
	private boolean is_repairs_buses_tag = false;
	private boolean is_repairs_engines_tag = false;
	private boolean is_sells_trucks_tag = false;
	private boolean is_sells_buses_tag = false;
	private boolean is_sells_engines_tag = false;

	// the text of the element being read, gathered from its characters calls until it ends
	private String str;

	/**
	 * The POI currently being filled, replaced whenever a StationID text arrives; every other
	 * child writes into it, so StationID must come before the other children of each record.
	 */
	private POI poi;
	/**
	 * Created fresh at each StationsInfoSchema start, so a second document parsed with this
	 * handler replaces the earlier map rather than adding to it.
	 */
	private HashMap<String, POI> poiModel;
	private boolean is_latType_tag;
	private boolean is_lngType_tag;
	private boolean is_latDegrees_tag;
	private boolean is_latMinutes_tag;
	private boolean is_latSeconds_tag;
	/**
	 * Coordinate parts are kept in fields until the matching lattype or longtype element arrives.
	 * They are reset to 0 at each station, so a part that a station omits counts as 0.
	 */
	private double latDeg;
	private double latMin;
	private double latSec;
	private double lngDeg;
	private double lngMin;
	private double lngSec;
	private boolean is_lngDegrees_tag;
	private boolean is_lngMinutes_tag;
	private boolean is_lngSeconds_tag;

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void startElement(final String namespaceURI, final String localName,
			final String qName, final Attributes atts) throws SAXException {

		// Logs every element name, known or not, at verbose level.
		Log.v("localName", localName);
		// An empty string, rather than null, switches characters into gathering mode; starting any
		// element drops text gathered for its enclosing element, so only leaf elements' text
		// reaches the setters.
		str = "";

		if (localName.equals("StationsInfoSchema")) {

			poiModel = new HashMap<String, POI>();

		} else if (localName.equals("Stations_Features")) {

			is_stations_feature_tag = true;

		} else if (localName.equals("Stations")) {

			is_stations_tag = true;
			// Resetting here keeps one station's coordinate parts from leaking into the next: a
			// station with only latdegrees 59 and lattype N gets latitude 59.0.
			latDeg = latMin = latSec = lngDeg = lngMin = lngSec = 0;

		} else if (localName.equals("StationID")) {

			// The same flag serves both sections; whichever of is_stations_feature_tag or
			// is_stations_tag is raised decides which branch of characters consumes the ID.
			is_currentStation_tag = true;

		} else if (localName.equals("NameLocalLanguage")) {

			is_name_local_language_tag = true;

		} else if (localName.equals("CityLocalLanguage")) {

			is_city_local_language_tag = true;

		}
		// opening hours
		else if (localName.equals("OpenDays1")) {

			is_open_days1_tag = true;

		} else if (localName.equals("OpenDays2")) {

			is_open_days2_tag = true;

		} else if (localName.equals("OpenDays3")) {

			is_open_days3_tag = true;

		} else if (localName.equals("OpenDays4")) {

			is_open_days4_tag = true;

		} else if (localName.equals("OpenHours1")) {

			is_open_hours1_tag = true;

		} else if (localName.equals("OpenHours2")) {

			is_open_hours2_tag = true;

		} else if (localName.equals("OpenHours3")) {

			is_open_hours3_tag = true;

		} else if (localName.equals("OpenHours4")) {

			is_open_hours4_tag = true;

		} else if (localName.equals("opendaysto1")) {

			is_open_days_to1_tag = true;

		} else if (localName.equals("opendaysto2")) {

			is_open_days_to2_tag = true;

		} else if (localName.equals("opendaysto3")) {

			is_open_days_to3_tag = true;

		} else if (localName.equals("opendaysto4")) {

			is_open_days_to4_tag = true;

		} else if (localName.equals("openhours1_new")) {

			is_open_hours_new1_tag = true;

		} else if (localName.equals("openhours2_new")) {

			is_open_hours_new2_tag = true;

		} else if (localName.equals("openhours3_new")) {

			is_open_hours_new3_tag = true;

		} else if (localName.equals("openhours4_new")) {

			is_open_hours_new4_tag = true;

		}

		else if (localName.equals("City")) {

			is_city_tag = true;

		} else if (localName.equals("CompanyName")) {

			is_company_name_tag = true;

		} else if (localName.equals("Toolkit")) {

			is_toolkit_tag = true;

		} else if (localName.equals("MarketID")) {

			// The MarketID text is what ends up in the POI's country field.
			is_country_tag = true;

		} else if (localName.equals("Phone")) {

			is_phone_tag = true;

		} else if (localName.equals("PhoneNight")) {

			is_night_phone_tag = true;

		} else if (localName.equals("Visiting_address")) {

			is_visiting_adress_tag = true;

		} else if (localName.equals("Visiting_address_PostalCode")) {

			is_visiting_adress_postal_code = true;

		} else if (localName.equals("Visiting_address_PostalCity")) {

			is_visiting_adress_postal_city = true;

		} else if (localName.equals("Visiting_Adress_LocalLanguage")) {

			is_visiting_adress_tag_local_language = true;

		}
		// location
		else if (localName.equals("latdegrees")) {

			is_latDegrees_tag = true;

		} else if (localName.equals("latminutes")) {

			is_latMinutes_tag = true;

		} else if (localName.equals("latseconds")) {

			is_latSeconds_tag = true;

		} else if (localName.equals("lattype")) {

			is_latType_tag = true;

		} else if (localName.equals("longdegrees")) {

			is_lngDegrees_tag = true;

		} else if (localName.equals("longminutes")) {

			is_lngMinutes_tag = true;

		} else if (localName.equals("longseconds")) {

			is_lngSeconds_tag = true;

		} else if (localName.equals("longtype")) {

			is_lngType_tag = true;
		} else if (localName.equals("RepairsTrucks")) {

			is_repairs_trucks_tag = true;

		} else if (localName.equals("RepairsBuses")) {

			is_repairs_buses_tag = true;

		} else if (localName.equals("RepairsEngines")) {

			is_repairs_engines_tag = true;

		} else if (localName.equals("SellsTrucks")) {

			is_sells_trucks_tag = true;

		} else if (localName.equals("SellsBuses")) {

			is_sells_buses_tag = true;

		} else if (localName.equals("SellsEngines")) {

			is_sells_engines_tag = true;

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The element's whole text is handled once, here at its end.
		String text = str;
		// str must be null before the replay, or characters would append the text to itself
		// instead of dispatching it.
		str = null;
		// Empty elements skip the replay, so their setter is never called and the POI keeps
		// whatever value it already had.
		if (text != null && text.length() > 0) {
			characters(text.toCharArray(), 0, text.length());
		}

		if (localName.equals("StationsInfoSchema")) {

			Log.d("handler", "Model size: " + poiModel.size());
		} else if (localName.equals("Stations_Features")) {

			// If a Stations record with this ID was read first, the same object is looked up and
			// put back, so the map still holds one entry per ID.
			poiModel.put(poi.getId(), poi);

			is_stations_feature_tag = false;

		} else if (localName.equals("Stations")) {

			// Each parsed station is marked as not a favorite, and its distance is computed from
			// the last known user position held in POIModel at parse time, so a later position
			// change is not reflected until the feed is parsed again.
			poi.setFavorite(false);

			// add distance from user
			poi.setDistanceFromUser(POIModel.lastKnownLatitude,
					POIModel.lastKnownLongitude);
			// add "isService"
			if (isService(poi)) {
				// A station counts as a service point when any of its three repair tags is set;
				// see isService.
				poi.setService(true);
			} else {
				poi.setService(false);
			}

			// add "isSales"
			if (isSales(poi)) {
				poi.setSales(true);
			} else {
				poi.setSales(false);
			}
			// Storing at the end of the record lets a later Stations_Features record with the same
			// ID find and extend this object.
			poiModel.put(poi.getId(), poi);

			is_stations_tag = false;

		} else if (localName.equals("StationID")) {

			is_currentStation_tag = false;

		} else if (localName.equals("OpenDays1")) {

			is_open_days1_tag = false;

		} else if (localName.equals("OpenDays2")) {

			is_open_days2_tag = false;

		} else if (localName.equals("OpenDays3")) {

			is_open_days3_tag = false;

		} else if (localName.equals("OpenDays4")) {

			is_open_days4_tag = false;

		} else if (localName.equals("OpenHours1")) {

			is_open_hours1_tag = false;

		} else if (localName.equals("OpenHours2")) {

			is_open_hours2_tag = false;

		} else if (localName.equals("OpenHours3")) {

			is_open_hours3_tag = false;

		} else if (localName.equals("OpenHours4")) {

			is_open_hours4_tag = false;

		} else if (localName.equals("opendaysto1")) {

			is_open_days_to1_tag = false;

		} else if (localName.equals("opendaysto2")) {

			is_open_days_to2_tag = false;

		} else if (localName.equals("opendaysto3")) {

			is_open_days_to3_tag = false;

		} else if (localName.equals("opendaysto4")) {

			is_open_days_to4_tag = false;

		} else if (localName.equals("openhours1_new")) {

			is_open_hours_new1_tag = false;

		} else if (localName.equals("openhours2_new")) {

			is_open_hours_new2_tag = false;

		} else if (localName.equals("openhours3_new")) {

			is_open_hours_new3_tag = false;

		} else if (localName.equals("openhours4_new")) {

			is_open_hours_new4_tag = false;

		} else if (localName.equals("City")) {

			is_city_tag = false;

		} else if (localName.equals("CompanyName")) {

			is_company_name_tag = false;

		} else if (localName.equals("Toolkit")) {

			is_toolkit_tag = false;

		} else if (localName.equals("MarketID")) {

			is_country_tag = false;

		} else if (localName.equals("Phone")) {

			is_phone_tag = false;

		} else if (localName.equals("PhoneNight")) {

			is_night_phone_tag = false;

		} else if (localName.equals("Visiting_address")) {

			is_visiting_adress_tag = false;

		} else if (localName.equals("Visiting_address_PostalCode")) {

			is_visiting_adress_postal_code = false;

		} else if (localName.equals("Visiting_address_PostalCity")) {

			is_visiting_adress_postal_city = false;

		} else if (localName.equals("NameLocalLanguage")) {

			is_name_local_language_tag = false;

		} else if (localName.equals("CityLocalLanguage")) {

			is_city_local_language_tag = false;

		} else if (localName.equals("Visiting_Adress_LocalLanguage")) {

			is_visiting_adress_tag_local_language = false;

		}
		// location
		else if (localName.equals("latdegrees")) {

			is_latDegrees_tag = false;

		} else if (localName.equals("latminutes")) {

			is_latMinutes_tag = false;

		} else if (localName.equals("latseconds")) {

			is_latSeconds_tag = false;

		} else if (localName.equals("lattype")) {

			is_latType_tag = false;

		} else if (localName.equals("longdegrees")) {

			is_lngDegrees_tag = false;

		} else if (localName.equals("longminutes")) {

			is_lngMinutes_tag = false;

		} else if (localName.equals("longseconds")) {

			is_lngSeconds_tag = false;

		} else if (localName.equals("longtype")) {

			is_lngType_tag = false;

		} else if (localName.equals("RepairsTrucks")) {

			is_repairs_trucks_tag = false;

		} else if (localName.equals("RepairsBuses")) {

			is_repairs_buses_tag = false;

		} else if (localName.equals("RepairsEngines")) {

			is_repairs_engines_tag = false;

		} else if (localName.equals("SellsTrucks")) {

			is_sells_trucks_tag = false;

		} else if (localName.equals("SellsBuses")) {

			is_sells_buses_tag = false;

		} else if (localName.equals("SellsEngines")) {

			is_sells_engines_tag = false;

		}

	}

	@Override
	public void characters(char ch[], int start, int length) {

		// The parser may split an element's text into several calls, e.g. around an escaped
		// character, so the text is gathered until endElement hands it back here whole. Each flag is
		// then cleared once its text is stored.
		if (str != null) {
			str += new String(ch, start, length);
			return;
		}
		// Within Stations_Features only the ID and the opening-hours fields are read; each flag is
		// checked in turn, and at most one should be raised at a time because each leaf element
		// starts a fresh text buffer.
		if (is_stations_feature_tag) {

			if (is_currentStation_tag) {

				// The ID text arrives whole, since endElement replays the gathered text in a
				// single call.
				currentStationID = new String(ch, start, length);

				// A duplicate ID reuses the stored object, so later values overwrite earlier ones
				// field by field instead of creating a second POI.
				if (poiModel.containsKey(currentStationID)) {

					poi = poiModel.get(currentStationID);

				} else {
					// New stations are built as ServiceSales objects, and both sections create the
					// same type.
					poi = new ServiceSales();
					poi.setId(currentStationID);
				}

				is_currentStation_tag = false;

			}
			// opening hours
			if (is_open_days1_tag) {

				poi.setOpenDays1(new String(ch, start, length));

				is_open_days1_tag = false;

			}
			if (is_open_days2_tag) {

				poi.setOpenDays2(new String(ch, start, length));

				is_open_days2_tag = false;

			}
			if (is_open_days3_tag) {

				poi.setOpenDays3(new String(ch, start, length));

				is_open_days3_tag = false;

			}
			if (is_open_days4_tag) {

				poi.setOpenDays4(new String(ch, start, length));

				is_open_days4_tag = false;

			}
			if (is_open_hours1_tag) {

				poi.setOpenHours1(new String(ch, start, length));

				is_open_hours1_tag = false;

			}
			if (is_open_hours2_tag) {

				poi.setOpenHours2(new String(ch, start, length));

				is_open_hours2_tag = false;

			}
			if (is_open_hours3_tag) {

				poi.setOpenHours3(new String(ch, start, length));

				is_open_hours3_tag = false;

			}
			if (is_open_hours4_tag) {

				poi.setOpenHours4(new String(ch, start, length));

				is_open_hours4_tag = false;

			}
			if (is_open_days_to1_tag) {

				poi.setOpenDaysTo1(new String(ch, start, length));

				is_open_days_to1_tag = false;

			}
			if (is_open_days_to2_tag) {

				poi.setOpenDaysTo2(new String(ch, start, length));

				is_open_days_to2_tag = false;

			}
			if (is_open_days_to3_tag) {

				poi.setOpenDaysTo3(new String(ch, start, length));

				is_open_days_to3_tag = false;

			}
			if (is_open_days_to4_tag) {

				poi.setOpenDaysTo4(new String(ch, start, length));

				is_open_days_to4_tag = false;

			}
			if (is_open_hours_new1_tag) {

				poi.setOpenHoursNew1(new String(ch, start, length));

				is_open_hours_new1_tag = false;

			}
			if (is_open_hours_new2_tag) {

				poi.setOpenHoursNew2(new String(ch, start, length));

				is_open_hours_new2_tag = false;

			}
			if (is_open_hours_new3_tag) {

				poi.setOpenHoursNew3(new String(ch, start, length));

				is_open_hours_new3_tag = false;

			}
			if (is_open_hours_new4_tag) {

				poi.setOpenHoursNew4(new String(ch, start, length));

				is_open_hours_new4_tag = false;

			}

		}

		// Inside Stations the same ID lookup runs first, then each general field is stored by its
		// own raised flag.
		if (is_stations_tag) {

			if (is_currentStation_tag) {

				currentStationID = new String(ch, start, length);

				if (poiModel.containsKey(currentStationID)) {

					poi = poiModel.get(currentStationID);

				} else {
					poi = new ServiceSales();
					poi.setId(currentStationID);
				}

				is_currentStation_tag = false;

			}
			
			if (is_city_tag) {

				poi.setCity(new String(ch, start, length));

				is_city_tag = false;

			}

			if (is_company_name_tag) {

				// The company name is logged before it is stored.
				Log.v("POIHandler",
						"name = " + new String(ch, start, length));
				poi.setName(new String(ch, start, length));

				is_company_name_tag = false;

			}

			if (is_name_local_language_tag) {

				poi.setNameLocalLanguage(new String(ch, start, length));

				is_name_local_language_tag = false;

			}

			if (is_city_local_language_tag) {

				poi.setCityLocalLanguage(new String(ch, start, length));

				is_city_local_language_tag = false;

			}

			if (is_visiting_adress_tag_local_language) {

				poi.setAdressLocalLanguage1(new String(ch, start, length));

				is_visiting_adress_tag_local_language = false;

			}
			if (is_visiting_adress_postal_code_local_language) {

				poi.setAdressLocalLanguage5(new String(ch, start, length));

				is_visiting_adress_postal_code_local_language = false;

			}

			if (is_visiting_adress_postal_city_local_language) {

				poi.setAdressLocalLanguage6(new String(ch, start, length));

				is_visiting_adress_postal_city_local_language = false;

			}

			if (is_country_tag) {

				poi.setCountry(new String(ch, start, length));

				is_country_tag = false;

			}

			if (is_phone_tag) {

				poi.setPhone(new String(ch, start, length));

				is_phone_tag = false;

			}

			if (is_night_phone_tag) {

				poi.setPhoneNight(new String(ch, start, length));

				is_night_phone_tag = false;

			}

			if (is_visiting_adress_tag) {

				poi.setAdress1(new String(ch, start, length));

				is_visiting_adress_tag = false;

			}
			if (is_visiting_adress_postal_code) {

				poi.setAdress5(new String(ch, start, length));

				is_visiting_adress_postal_code = false;

			}

			if (is_visiting_adress_postal_city) {

				poi.setAdress6(new String(ch, start, length));

				is_visiting_adress_postal_city = false;

			}

			if (is_toolkit_tag) {

				// Only the exact text "1" means true; any other text, including "0" or " 1" with a
				// space, sets toolkit to false and logs the station ID.
				if (new String(ch, start, length).equals("1")) {
					poi.setToolkit(true);
				} else {
					poi.setToolkit(false);
					Log.d("handler", poi.getId() + " is not toolkit");
				}

				is_toolkit_tag = false;

			}

			// location

			if (is_latDegrees_tag) {

				// Double.parseDouble throws NumberFormatException on non-numeric text, which
				// leaves this SAX callback and ends the parse.
				latDeg = Double.parseDouble(new String(ch, start, length));

				is_latDegrees_tag = false;

			}
			if (is_latMinutes_tag) {

				latMin = Double.parseDouble(new String(ch, start, length));

				is_latMinutes_tag = false;

			}
			if (is_latSeconds_tag) {

				latSec = Double.parseDouble(new String(ch, start, length));

				is_latSeconds_tag = false;

			}

			if (is_latType_tag) {
				// Degrees, minutes and seconds are combined here, so lattype must come after the
				// other three latitude parts; for example 57, 42 and 36 give 57 + 0.7 + 0.01 =
				// 57.71.
				double decimalLatitude = latDeg + latMin / 60 + latSec / 3600;
				String latType = new String(ch, start, length);

				// N keeps the value positive and S negates it; any other lattype text leaves the
				// latitude unset.
				if (latType.equals("N")) {
					poi.setLatitude(decimalLatitude);
				} else if (latType.equals("S")) {
					poi.setLatitude(-decimalLatitude);
				}

				is_latType_tag = false;

			}
			if (is_lngDegrees_tag) {

				lngDeg = Double.parseDouble(new String(ch, start, length));

				is_lngDegrees_tag = false;

			}
			if (is_lngMinutes_tag) {

				lngMin = Double.parseDouble(new String(ch, start, length));

				is_lngMinutes_tag = false;

			}
			if (is_lngSeconds_tag) {

				lngSec = Double.parseDouble(new String(ch, start, length));

				is_lngSeconds_tag = false;

			}

			if (is_lngType_tag) {
				// Longitude follows the same rule as latitude: for example 11, 58 and 12 with W
				// give -(11 + 0.9667 + 0.0033) = -11.97, and only E or W set a value.
				double decimalLongitude = lngDeg + lngMin / 60 + lngSec / 3600;
				String lngType = new String(ch, start, length);
				if (lngType.equals("E")) {
					poi.setLongitude(decimalLongitude);
				} else if (lngType.equals("W")) {
					poi.setLongitude(-decimalLongitude);
				}

				is_lngType_tag = false;

			}

			if (is_repairs_trucks_tag) {

				// Each of the six repair and sales flags treats exactly "1" as true and anything
				// else as false; an element with no text leaves the flag at the POI's existing
				// value.
				if (new String(ch, start, length).equals("1"))
					poi.setServiceTruckTag(true);
				else
					poi.setServiceTruckTag(false);

				is_repairs_trucks_tag = false;

			}

			if (is_repairs_buses_tag) {

				if (new String(ch, start, length).equals("1"))
					poi.setServiceBusTag(true);
				else
					poi.setServiceBusTag(false);

				is_repairs_buses_tag = false;

			}

			if (is_repairs_engines_tag) {

				if (new String(ch, start, length).equals("1"))
					poi.setServiceEnginesTag(true);
				else
					poi.setServiceEnginesTag(false);

				is_repairs_engines_tag = false;

			}

			if (is_sells_trucks_tag) {

				if (new String(ch, start, length).equals("1"))
					poi.setSalesTruckTag(true);
				else
					poi.setSalesTruckTag(false);

				is_sells_trucks_tag = false;

			}

			if (is_sells_buses_tag) {

				if (new String(ch, start, length).equals("1"))
					poi.setSalesBusTag(true);
				else
					poi.setSalesBusTag(false);

				is_sells_buses_tag = false;

			}

			if (is_sells_engines_tag) {

				if (new String(ch, start, length).equals("1"))
					poi.setSalesEnginesTag(true);
				else
					poi.setSalesEnginesTag(false);

				is_sells_engines_tag = false;

			}

		}

	}

	
	/**
	 * True when any repair tag is set, read from the values stored while the Stations element was
	 * parsed.
	 */
	private boolean isService(POI poi) {
		return poi.hasServiceTruckTag() || poi.hasServiceBusTag()
				|| poi.hasServiceEnginesTag();
	}

	/**
	 * True when any sales tag is set, derived in the same way as isService.
	 */
	private boolean isSales(POI poi) {
		return poi.hasSalesTruckTag() || poi.hasSalesBusTag()
				|| poi.hasSalesEnginesTag();
	}

	/**
	 * Returns a new map holding only the toolkit stations, so poiModel itself is left unchanged;
	 * it needs a parse that has started a StationsInfoSchema element, or poiModel is null.
	 */
	public HashMap<String, POI> getModel() {

		Log.d("handler", "Size before toolkit: " + poiModel.size());
		HashMap<String, POI> clearModel = new HashMap<String, POI>();
		Iterator<POI> i = poiModel.values().iterator();
		while (i.hasNext()){
			POI p = i.next();
			// A station whose Toolkit text was not "1" is dropped here, even though it stays in
			// poiModel.
			if (p.isToolkit()){
				clearModel.put(p.getId(), p);
			}
		}
		Log.d("handler", "Size after toolkit: " + clearModel.size());
		return clearModel;
	}

	/**
	 * The list holds the same POI objects as the map, in the map's iteration order.
	 */
	private ArrayList<POI> convertHashMapToArrayList(HashMap<String, POI> model) {
		return new ArrayList<POI>(model.values());
	}

	/**
	 * Orders POIs by ascending distance from the user.
	 */
	private void sortPOIsByDistance(ArrayList<POI> unSortedList) {
		Comparator<POI> comperator = new Comparator<POI>() {

			@Override
			public int compare(POI object1, POI object2) {

				double d1 = (object1.getDistanceFromUser() * 10);
				double d2 = (object2.getDistanceFromUser() * 10);
				// Distances are scaled by 10 and then by 1000 before their difference is truncated
				// to int: 2.5 and 1.25 give 25000 - 12500 = 12500, so the second sorts first,
				// while distances less than 0.0001 apart compare as equal.
				return (int) ((d1 * 1000) - (d2 * 1000));
			}
		};
		Collections.sort(unSortedList, comperator);
	}

	private void sortPOIsByCity(ArrayList<POI> unSortedList) {
		Comparator<POI> comparator = new Comparator<POI>() {

			@Override
			public int compare(POI object1, POI object2) {
				String str1 = object1.getCity();
				String str2 = object2.getCity();
				// City names are compared without regard to case, so "oslo" and "Oslo" count as
				// equal.
				return str1.compareToIgnoreCase(str2);
			}
		};
		// Collections.sort is stable, so POIs in the same city keep the list's incoming order,
		// which comes from HashMap iteration and so has no set order.
		Collections.sort(unSortedList, comparator);
	}

	/**
	 * Combines the steps: toolkit filter, conversion to a list, then an alphabetical sort by city;
	 * each call builds a new list.
	 */
	public ArrayList<POI> getPOIsList() {
		ArrayList<POI> unSortedList = convertHashMapToArrayList(getModel());
		sortPOIsByCity(unSortedList);
		return unSortedList;
	}

}
