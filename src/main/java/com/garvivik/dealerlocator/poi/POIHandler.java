package com.garvivik.dealerlocator.poi;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one ServiceSales per <Table> inside <NewDataSet>, keyed by dealer_id.
 * Fields are filled as each child element closes, and the record is completed when </Table>
 * closes.
 */
public class POIHandler extends DefaultHandler {
	
	private StringBuffer buffer = new StringBuffer();
	private HashMap<String,POI> poiModel;
	private POI poi;
	private String ss;
	private String gpsLatCoords = null;
	private String gpsLongCoords = null;
	private boolean go = false;


	private static final String POI_ELEMENT_TABLE = "NewDataSet";
	//The following methods start with “start” and “end”, e.g. startElement and endElement, are used
	//to delineate element tags. You can define event handling code
	//for each method that’s called when the opening or closing tag of a document element is encountered.
	//For example, when the SAX parser encounters then closing tag of the element named <name1>,
	//it will call the endElement method you’ve defined. That method will then get the characters
	//enclosed by <name1> from the buffer. Here is how the dealer records are handled.
	@Override     
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		buffer.setLength(0);  //Clears the text collected for the previous element.

		if (localName.equals(POI_ELEMENT_TABLE)) {
			go = true;
			// A fresh map for each NewDataSet. getModel returns null until one has started.
			poiModel = new HashMap<String,POI>();
		}
		if(localName.equals("Table") && go == true){
			poi=new ServiceSales();
		}

	}

	@Override 
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Cleared before the if(go) check, so the closing NewDataSet tag itself is not treated as
		// a field.
		if (localName.equals(POI_ELEMENT_TABLE) ) {
			go = false;
		}


		if(go)
		{
			Log.v("localName", localName);
			
			if (localName.equals("Table"))
			{
				poi.setFavorite(false);
				// Uses the latitude and longitude already read from latdec and longdec. If the
				// user position is unknown (-1), the distance is set to -1.
				poi.setDistanceFromUser(POIModel.lastKnownLatitude,POIModel.lastKnownLongitude);
				// The text depends on element order. latdegrees must come before lattype, because
				// latdegrees overwrites and lattype prepends. For example, latdegrees "59",
				// lattype "N" and latdec "59.3293235" give "N59 59.329". Before the first record
				// the strings are null, so a record without these elements gets "null null".
				poi.setGpsCoordinates(gpsLatCoords+" "+gpsLongCoords);
				gpsLatCoords = "";
				gpsLongCoords = "";
				// The service and sales flags are derived only here, after all tag elements have
				// been read. sell_parts does not count towards sales.
				if (isService(poi))
					poi.setService(true);
				else
					poi.setService(false);

				if (isSales(poi))
					poi.setSales(true);
				else
					poi.setSales(false);

				// A repeated dealer_id replaces the earlier record. A Table without dealer_id is
				// stored under a null key.
				poiModel.put(poi.getId(),poi);
			}
			else if (localName.equals("dealer_id")) {
				ss = buffer.toString();
				poi.setId(ss);
			}
			else if (localName.equals("name")) {
				ss = buffer.toString();
				poi.setName(ss);
			}
			else if (localName.equals("country")) {
				ss = buffer.toString();
				poi.setCountry(ss);
			}
			else if (localName.equals("city")) {
				ss = buffer.toString();
				poi.setCity(ss);
			}
			else if (localName.equals("phone")) {
				ss = buffer.toString();
				poi.setPhone(ss);
			}
			else if (localName.equals("phonenight")) {
				ss = buffer.toString();
				poi.setPhoneNight(ss);
			}
			else if (localName.equals("adress1")) {
				ss = buffer.toString();
				poi.setAdress1(ss);
			}
			else if (localName.equals("adress2")) {
				ss = buffer.toString();
				poi.setAdress2(ss);
			}
			else if (localName.equals("adress3")) {
				ss = buffer.toString();
				poi.setAdress3(ss);
			}
			else if (localName.equals("adress4")) {
				ss = buffer.toString();
				poi.setAdress4(ss);
			}
			else if (localName.equals("adress5")) {  //there are cases of 5 and 6 adress entries
				ss = buffer.toString();
				poi.setAdress5(ss);
			}
			else if (localName.equals("adress6")) {  //there are cases of 5 and 6 adress entries
				ss = buffer.toString();
				poi.setAdress6(ss);
			}
			else if (localName.equals("NameLocalLanguage")) {
				// Only logged; the value is never stored on the POI.
				Log.v("NameLocalLanguage", "NameLocalLanguage"+buffer.toString());
			}
			else if (localName.equals("latdegrees")) {
				ss = buffer.toString();
				gpsLatCoords = ss;
			}
			else if (localName.equals("lattype")) {
				ss = buffer.toString();
				gpsLatCoords = ss+gpsLatCoords;
			}
			else if (localName.equals("latdec")) {
				ss = buffer.toString();
				// A non-numeric or empty value makes parseDouble throw NumberFormatException out
				// of the parse.
				poi.setLatitude(Double.parseDouble(ss));
				// Keeps the first six characters for display, e.g. "59.3293235" becomes "59.329".
				// The full value has already been parsed.
				if (ss.length() > 5) { //shorten the decimal part shown in the coordinates text
					ss = ss.substring(0, 6);
				}
				gpsLatCoords += " "+ss;
			}
			else if (localName.equals("longdegrees")) {
				ss = buffer.toString();
				gpsLongCoords = ss;
			}
			else if (localName.equals("longtype")) {
				ss = buffer.toString();
				gpsLongCoords = ss+gpsLongCoords;
			}
			else if (localName.equals("longdec")) {
				ss = buffer.toString();
				poi.setLongitude(Double.parseDouble(ss));
				if (ss.length() > 5) { //shorten the decimal part shown in the coordinates text
					ss = ss.substring(0, 6);
				}
				gpsLongCoords += " "+ss;
			}
			
			
			
			else if (localName.equals("plus24")) {
				ss = buffer.toString();
				// Only the exact text "1" counts as true. Empty text or any other value gives
				// false.
				if (ss.equals("1"))
					poi.setOpen24Hours(true);
				else
					poi.setOpen24Hours(false);
			}
			else if (localName.equals("truck")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setServiceTruckTag(true);
				else
					poi.setServiceTruckTag(false);
			}
			else if (localName.equals("bus")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setServiceBusTag(true);
				else
					poi.setServiceBusTag(false);
			}
			else if (localName.equals("engines")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setServiceEnginesTag(true);
				else
					poi.setServiceEnginesTag(false);
			}
			else if (localName.equals("sell_truck")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setSalesTruckTag(true);
				else
					poi.setSalesTruckTag(false);
			}
			else if (localName.equals("sell_bus")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setSalesBusTag(true);
				else
					poi.setSalesBusTag(false);
			}
			else if (localName.equals("sell_engines")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setSalesEnginesTag(true);
				else
					poi.setSalesEnginesTag(false);
			}
			else if (localName.equals("sell_parts")) {
				ss = buffer.toString();
				if (ss.equals("1"))
					poi.setSalesPartsTag(true);
				else
					poi.setSalesPartsTag(false);
			}

			else{
				//it was something else and not a record to parse
			}
		}
		else{
			//it was something else and not a record to parse
		}
	}

	/**
	 * SAX may deliver one element's text in several chunks, so the chunks are appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}   


	private boolean isService(POI poi) {
		boolean hasService = false;

		if (poi.hasServiceTruckTag() || poi.hasServiceBusTag() || poi.hasServiceEnginesTag ())
		{
			hasService = true;
		}
		else
		{
			hasService = false;
		}

		return hasService;
	}

	private boolean isSales(POI poi) {
		boolean hasSales = false;

		if (poi.hasSalesTruckTag() || poi.hasSalesBusTag() || poi.hasSalesEnginesTag ())
		{
			hasSales = true;
		}
		else
		{
			hasSales = false;
		}

		return hasSales;
	}

	public HashMap<String,POI> getModel()
	{
		return poiModel;
	}
	
	
	private ArrayList<POI> convertHashMapToArrayList(HashMap<String, POI> model){
		ArrayList<POI> allPOIsInArrayList = new ArrayList<POI>(model.values());
		
		return allPOIsInArrayList;
	}
	private void sortPOIsByDistance(ArrayList<POI> unSortedList){
		Comparator<POI> comperator = new Comparator<POI>() {
			
			public int compare(POI object1, POI object2) {
				//-1 - less than, 1 - greater than, 0 - equal
				double a = object1.getDistanceFromUser()*10;
				double b = object2.getDistanceFromUser()*10;
				
				// The distances are scaled by 10000 before truncating to int, so differences under
				// 0.0001 m compare equal. For example, 1523.4 vs 1500.0 gives 234000. A narrowing
				// cast saturates, so gaps above about 214748 m still keep their sign.
				return (int) ((a*1000)-(b*1000));

			}
			
		};
		Collections.sort(unSortedList, comperator);
		
	}
	
	private void sortPOIsByCity(ArrayList<POI> unSortedList){
		Comparator<POI> comparator = new Comparator<POI>() {
			
			public int compare(POI object1, POI object2) {
				String a = object1.getCity();
				String b = object2.getCity();
				
				// A POI with a null city makes this throw NullPointerException.
				return a.compareToIgnoreCase(b);

			}
			
		};
		Collections.sort(unSortedList, comparator);
		
	}
	
	/**
	 * Requires a parsed NewDataSet, because a null model fails in convertHashMapToArrayList.
	 */
	public ArrayList<POI> getPOIsList(){
		ArrayList<POI> unSortedList = convertHashMapToArrayList(getModel());
		sortPOIsByCity(unSortedList);
		return unSortedList;
	}

}
