/*
 * Supplies a country's station data either from a cached file or from a SOAP call, optionally
 * saves a stream to that cache, and parses it with NewPOIHandler into a map of POIs. The only
 * state is countryFile, set by getInputStreamForCountry and read by doesUpToDateCountryXMLExist,
 * so the freshness check always concerns the country last asked for and is false before any
 * request. A caller that both saves and parses needs to read the saved data again, since saving
 * consumes the stream.
 */
package com.garvivik.dealerlocator.logics;

import android.os.Environment;
import android.util.Log;

import com.garvivik.dealerlocator.poi.NewPOIHandler;
import com.garvivik.dealerlocator.poi.POI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

/**
 * Gets a country's stations (StationsInfoSchema) from the dealer service by SOAP, or from the copy
 * cached as <cc>.xml on external storage while it is less than a day old, and parses them into the
 * model.
 */
public class XmlToModelSaxParser {

	private static final String NAMESPACE = "http://sis.truckmaker.example/oldws/";
	private static final long MAX_AGE = 24 * 60 * 60 * 1000L; // a cached country file is fresh for one day

	// the file of the country last asked for
	private File countryFile;

	private File getFolder() {
		return new File(Environment.getExternalStorageDirectory(), "dealerlocator");
	}

	public InputStream getInputStreamForCountry(String countryCode) {
		// For example, "se" gives se.xml in the dealerlocator folder.
		countryFile = new File(getFolder(), countryCode + ".xml");
		if (doesUpToDateCountryXMLExist()) {
			try {
				Log.d("location", "Read " + countryFile.getName() + " from SD-card");
				return new FileInputStream(countryFile);
			} catch (IOException e) {
				// A cached file that can't be opened falls back to the service.
				Log.d("location", "Cached file could not be read: " + e);
			}
		}
		return callWebServiceViaSOAP(countryCode);
	}

	/**
	 * Posts GetStationsInfo for the country to the dealer service. Null when it can't be reached.
	 */
	public InputStream callWebServiceViaSOAP(String countryCode) {
		// The country code goes into marketID as it is given.
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<GetStationsInfo xmlns=\"" + NAMESPACE + "\"><marketID>" + countryCode + "</marketID></GetStationsInfo>"
				+ "</soap:Body></soap:Envelope>";
		try {
			// The base address can be replaced through a system property; the service path is
			// always appended.
			URL url = new URL(System.getProperty("dealerlocator.dealerService", "http://sis.truckmaker.example") + "/oldws/SISService.asmx");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// setDoOutput lets the envelope be written as the request body.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "GetStationsInfo\"");
			OutputStream out = conn.getOutputStream();
			out.write(envelope.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws IOException here for error statuses, so those also end in
			// null.
			return conn.getInputStream();
		} catch (IOException e) {
			Log.d("location", "SOAP call failed: " + e);
			return null;
		}
	}

	/**
	 * The toolkit stations of the answer keyed by station id, or null when it can't be parsed.
	 */
	public HashMap<String, POI> getModel(InputStream is) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler then receives namespace URIs and local names for the SOAP elements.
			factory.setNamespaceAware(true);
			NewPOIHandler handler = new NewPOIHandler();
			factory.newSAXParser().parse(is, handler);
			// The handler fills its model while the parse runs; any exception, including a null
			// stream, gives null.
			return handler.getModel();
		} catch (Exception e) {
			Log.d("location", "Model could not be parsed: " + e);
			return null;
		}
	}

	public boolean doesUpToDateCountryXMLExist() {
		// For example, a file written 23 hours ago is fresh and one written 25 hours ago is not.
		return countryFile != null && countryFile.exists()
				&& System.currentTimeMillis() - countryFile.lastModified() < MAX_AGE;
	}

	/** Nothing is saved from a null stream (no answer), nor kept from one that breaks off. */
	public void saveXMLOnSDCard(InputStream is, String fileName) {
		if (is == null) {
			return;
		}
		File folder = getFolder();
		// Creates the folder on the first save.
		folder.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(folder, fileName));
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read returns -1.
			for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.close();
			is.close();
		} catch (IOException e) {
			Log.d("location", "Could not save " + fileName + ": " + e);
			// A partly written file would carry a new modification time and pass the freshness
			// check, so it is removed.
			new File(folder, fileName).delete();
		}
	}
}
