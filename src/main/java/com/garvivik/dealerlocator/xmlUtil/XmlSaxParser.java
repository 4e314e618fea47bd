/*
 * Turns XML answers into model objects with a namespace-aware SAX parse. The parse uses either the
 * generic RecordHandler, which gathers each record element's children into a name-to-text map, or
 * the dealer service's own handler. Each getter then converts those maps into Favourite, Country
 * or AssistancePhone objects. Favourites come from a string passed in, while countries and
 * assistance numbers are fetched from the URL given to the constructor, so those two need the
 * one-argument constructor.
 */
package com.garvivik.dealerlocator.xmlUtil;

import android.util.Log;

import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.POIHandler;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the account server's favourites, the country list and the dealer service's answers.
 * The list methods that fetch a URL return null when the server can't be reached or the answer
 * can't be read.
 */
public class XmlSaxParser {

	/**
	 * Only the URL-reading getters use it. With the no-argument constructor it stays null, new
	 * URL(null) throws, and those getters return null.
	 */
	private String url;

	public XmlSaxParser() {
	}

	public XmlSaxParser(String url) {
		this.url = url;
	}

	/**
	 * The log-in answer is "<userid>..</userid><username>..</username>" followed by one
	 * <favourite> element per saved dealer. It has no single root, so it is wrapped in one.
	 */
	public ArrayList<Favourite> getFavourites(String xml) {
		// Created before the try, so the result is never null. A failed parse yields an empty
		// list, and a bad number yields the favourites converted before it.
		ArrayList<Favourite> favourites = new ArrayList<Favourite>();
		RecordHandler handler = new RecordHandler("favourite");
		try {
			// Elements outside a favourite, like the leading userid, are ignored, because the
			// handler stores children only while a record is open.
			parse(new InputSource(new StringReader("<login>" + xml + "</login>")), handler);
			for (HashMap<String, String> r : handler.records) {
				Favourite fav = new Favourite();
				fav.setFavouriteid(Integer.parseInt(r.get("favouriteid")));
				fav.setUserid(Integer.parseInt(r.get("userid")));
				fav.setDealerid(r.get("dealerid"));
				fav.setCountrycode(r.get("countrycode"));
				fav.setCity(r.get("city"));
				fav.setName(r.get("name"));
				fav.setLatitude(Double.parseDouble(r.get("latitude")));
				fav.setLongitude(Double.parseDouble(r.get("longitude")));
				favourites.add(fav);
			}
		} catch (Exception e) {
			Log.d("location", "Favourites could not be read: " + e);
		}
		return favourites;
	}

	/**
	 * One <AssistancePhone> per country with CountryCode, PhoneInt and PhoneLocal, keyed here by
	 * the lower-case country code.
	 */
	public HashMap<String, AssistancePhone> getAssistancePhoneNumbers() {
		RecordHandler handler = new RecordHandler("AssistancePhone");
		try {
			// A failed fetch or parse returns null, not an empty map, so null marks an unreadable
			// answer.
			parse(new InputSource(new URL(url).openStream()), handler);
		} catch (Exception e) {
			Log.d("location", "Assistance numbers could not be read: " + e);
			return null;
		}
		HashMap<String, AssistancePhone> phones = new HashMap<String, AssistancePhone>();
		for (HashMap<String, String> r : handler.records) {
			AssistancePhone phone = new AssistancePhone();
			if (r.containsKey("PhoneInt")) {
				phone.setPhoneInt(r.get("PhoneInt"));
			}
			if (r.containsKey("PhoneLocal")) {
				phone.setPhoneLocal(r.get("PhoneLocal"));
			}
			// Lower-casing makes keys match lookups such as "de" whatever case the server sends. A
			// later record with the same code replaces the earlier one.
			phones.put(r.get("CountryCode").toLowerCase(), phone);
		}
		return phones;
	}

	/**
	 * One <country> per country with countrycode, countryname, service and sales.
	 */
	public ArrayList<Country> getCountries() {
		RecordHandler handler = new RecordHandler("country");
		ArrayList<Country> countries = new ArrayList<Country>();
		try {
			parse(new InputSource(new URL(url).openStream()), handler);
			for (HashMap<String, String> r : handler.records) {
				Country country = new Country();
				country.setCountryCode(r.get("countrycode"));
				country.setCountryName(r.get("countryname"));
				country.setNumberOfService(Integer.parseInt(r.get("service")));
				country.setNumberOfSales(Integer.parseInt(r.get("sales")));
				countries.add(country);
			}
		} catch (Exception e) {
			Log.d("location", "Countries could not be read: " + e);
			// Any failure, including one unreadable count, drops every country read so far.
			return null;
		}
		return countries;
	}

	/**
	 * Fetches one country's dealers in the NewDataSet/Table form and returns them sorted by city.
	 */
	public ArrayList<POI> getPOIsFromCountry(String countryCode) {
		// A system property, when set, replaces the built-in service base. The country code is
		// appended as given.
		String countryUrl = System.getProperty("dealerlocator.dealerService", "http://sis.truckmaker.example")
				+ "/oldws/SISService.asmx/GetDealersByCountry?countrycode=" + countryCode;
		try {
			POIHandler handler = new POIHandler();
			parse(new InputSource(new URL(countryUrl).openStream()), handler);
			return handler.getPOIsList();
		} catch (Exception e) {
			Log.d("location", "Dealers of " + countryCode + " could not be read: " + e);
			return null;
		}
	}

	private void parse(InputSource source, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which both handlers compare.
		// Without it, localName may be empty and nothing would match.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(source, handler);
	}

	/**
	 * Collects the text of the child elements of every record element, by local name.
	 */
	private static class RecordHandler extends DefaultHandler {

		private final String recordName;
		private final ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
		private HashMap<String, String> record;
		/**
		 * Holds the text since the most recent start tag, so a child's value is its own text when
		 * it has no children of its own.
		 */
		private StringBuilder buffer = new StringBuilder();

		RecordHandler(String recordName) {
			this.recordName = recordName;
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
			buffer.setLength(0);
			if (localName.equals(recordName)) {
				record = new HashMap<String, String>();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equals(recordName)) {
				records.add(record);
				record = null;
			} else if (record != null) {
				// A repeated child name overwrites the earlier value.
				record.put(localName, buffer.toString().trim());
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			buffer.append(ch, start, length);
		}
	}
}
