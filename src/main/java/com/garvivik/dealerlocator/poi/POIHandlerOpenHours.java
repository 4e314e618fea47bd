package com.garvivik.dealerlocator.poi;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects opening days and hours into a map, using the fixed names in keys.
 */
public class POIHandlerOpenHours extends DefaultHandler {

	private StringBuffer buffer = new StringBuffer();
	private HashMap<String,String> openDaysAndHoursMap;
	private String ss;
	private boolean go = false;
	
	
	/**
	 * The order is four days-from, four hours-from, four days-to, then four hours-to. Element set
	 * n maps to index group*4 + (n-1), e.g. openhours3 maps to 4+2 = 6. Each openhoursN_new value
	 * is stored under openHoursToN.
	 */
	private final String[] keys = {
			"openDaysFrom1",
			"openDaysFrom2",
			"openDaysFrom3",
			"openDaysFrom4",
			
			"openHoursFrom1",
			"openHoursFrom2",
			"openHoursFrom3",
			"openHoursFrom4",
			
			"openDaysTo1",
			"openDaysTo2",
			"openDaysTo3",
			"openDaysTo4",
			
			"openHoursTo1",
			"openHoursTo2",
			"openHoursTo3",
			"openHoursTo4"
	};
	
	//The following methods start with “start” and “end”, e.g. startElement and endElement, are used
	//to delineate element tags. You can define event handling code
	//for each method that’s called when the opening or closing tag of a document element is encountered.
	//For example, when the SAX parser encounters then closing tag of the element named <name1>,
	//it will call the endElement method you’ve defined. That method will then get the characters
	//enclosed by <name1> from the buffer. Here is how the opening days and hours are handled.
	@Override     
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		buffer.setLength(0);  //Clears the text collected for the previous element.

		if (localName.equals("NewDataSet")) {
			go = true;
		}
		if(localName.equals("Table") && go == true){
			// Each Table replaces the map, so after parsing only the last Table's values remain.
			openDaysAndHoursMap = new HashMap<String,String>();
		}

	}


	@Override 
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Cleared before the if(go) check, so the closing NewDataSet tag is not treated as a
		// field.
		if (localName.equals("NewDataSet")) {
			go = false;
		}


		if(go)
		{
			 if (localName.equals("opendays1")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[0],ss);
			}
			else if (localName.equals("openhours1")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[4],ss);
			}
			else if (localName.equals("opendaysto1")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[8],ss);
			}
			else if (localName.equals("openhours1_new")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[12],ss);
			}
			else if (localName.equals("opendays2")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[1],ss);
			}
			else if (localName.equals("openhours2")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[5],ss);
			}
			else if (localName.equals("opendaysto2")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[9],ss);
			}
			else if (localName.equals("openhours2_new")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[13],ss);
			}
			else if (localName.equals("opendays3")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[2],ss);
			}
			else if (localName.equals("openhours3")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[6],ss);
			}
			else if (localName.equals("opendaysto3")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[10],ss);
			}
			else if (localName.equals("openhours3_new")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[14],ss);
			}
			else if (localName.equals("opendays4")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[3],ss);
			}
			else if (localName.equals("openhours4")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[7],ss);
			}
			else if (localName.equals("opendaysto4")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[11],ss);
			}
			else if (localName.equals("openhours4_new")) {
				ss = buffer.toString();
				openDaysAndHoursMap.put(keys[15],ss);
			}

	
			else{
				//it was something else and not an opendaysandhours
			}
		}
		else{
			//it was something else and not an opendaysandhours
		}
	}

	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}   

	/**
	 * Null if no Table appeared inside NewDataSet. Keys missing from the XML are absent from the
	 * map.
	 */
	public HashMap<String,String> getModel()
	{
		return openDaysAndHoursMap;
	}
	
	

}
