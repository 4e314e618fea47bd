package com.garvivik.dealerlocator.poi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.TreeSet;

/**
 * Shared static state: the POIs keyed by id and the user's last position, where -1 means unknown.
 */
public class POIModel extends Observable implements Serializable {
	
	// CLASS ATTRIBUTES
	public static HashMap<String, POI> model;
	public static String currentCountryCode = null;
	public static double lastKnownLatitude = -1; 			// location lastKnownLatitude
	public static double lastKnownLongitude = -1; 			// location lastKnownLongitude

	
	//CLASS METHODS/FUNCTIONS
	
	public static POI getNearestPOI ()
	{
		POI nearestPOI = null;
		
		if(model == null)
			return null;
		
		
		Iterator<POI> i = model.values().iterator();
		POI p;
		double nearestDistance = -1;
		double distance;
		
		while ( i.hasNext() ) {
			p=i.next();
			
			distance = p.getDistanceFromUser();
			
			// a negative nearestDistance means no candidate has been taken yet
			if (nearestDistance < 0 || distance < nearestDistance)
			{
				nearestDistance = distance;
				nearestPOI = p;
			}
		}

		return nearestPOI;
		
		
	}

	public static ArrayList<POI> getPoisInArrayList(boolean sortByDistance)
	{

		ArrayList<POI> poiArray = new ArrayList<POI>();

		int i=0;
		LinkedHashMap map;
		ServiceSales ss;
		
		if (sortByDistance)
			map = getPoisSortedByDistance();
		else
			map = getPoisSortedByName();
		
		Iterator entries = map.values().iterator();
		while (entries.hasNext()) {
			// Every value in model must be a ServiceSales, or this cast throws ClassCastException.
			ss = (ServiceSales) entries.next();
			poiArray.add(ss);
			i++;
		}

		return poiArray;
	}

	
	
	public static LinkedHashMap getPoisSortedByName()
	{

		HashMap map = new LinkedHashMap();

		// list the keys and values of the HashMap in matching order
		List yourMapKeys = new ArrayList(model.keySet());
		List yourMapValues = new ArrayList(model.values());

		Comparator c = new Comparator() {
			public int compare(Object object1, Object object2) {
				 
				

				String city1 = ((ServiceSales) object1).getCity();
				String city2 = ((ServiceSales) object2).getCity();
				
				String adress1 = ((ServiceSales) object1).getAdress1();
				String adress2 = ((ServiceSales) object2).getAdress1();
				//-1 - less than, 1 - greater than, 0 - equal
				// dealers alike in city and address (or both without one) are told apart by their id
				int byId = ((ServiceSales) object1).getId().compareTo(((ServiceSales) object2).getId());
				
				// a missing city or address sorts first
				if(city1 == null || city2 == null)
					return city1 != null ? 1 : city2 != null ? -1 : byId;
				
				//if te cities are not the same (alphabetically) return 1 or -1:
				if(city1.compareTo(city2) != 0 )
					return city1.compareTo(city2);
				else //id the cities are the same return 1 or -1 according to the adresses:
				{
					if(adress1 == null || adress2 == null)
						return adress1 != null ? 1 : adress2 != null ? -1 : byId;
					return adress1.compareTo(adress2) != 0 ? adress1.compareTo(adress2) : byId;
				}

			}
			

		};

		// TreeSet keeps one of any POIs the comparator calls equal, which it does only for the same id.
		TreeSet sortedSet = new TreeSet(c);
		sortedSet.addAll(model.values());
		
		
		Object[] sortedArray = sortedSet.toArray();
		
		for (int i = 0, size = sortedArray.length; i < size; i++) {
			// This recovers each key by position in the parallel lists built from the same
			// unmodified map. indexOf matches by equals, so the loop is quadratic in the number of
			// POIs.
			map.put(yourMapKeys.get(yourMapValues.indexOf(sortedArray[i])), sortedArray[i]);		  
		  
		}

		return (LinkedHashMap) map;
	}
	
	public static LinkedHashMap getPoisSortedByDistance()
	{

		HashMap map = new LinkedHashMap();

		// list the keys and values of the HashMap in matching order
		List yourMapKeys = new ArrayList(model.keySet());
		List yourMapValues = new ArrayList(model.values());


		Comparator c = new Comparator() {
			public int compare(Object object1, Object object2) {
				//-1 - less than, 1 - greater than, 0 - equal
				double a = ((ServiceSales) object1).getDistanceFromUser()*10;
				double b = ((ServiceSales) object2).getDistanceFromUser()*10;
				// Same scaling as POIHandler: distances within 0.0001 m compare equal, and then the
				// ids order them, so that TreeSet keeps both.
				int byDistance = (int) ((a*1000)-(b*1000));
				return byDistance != 0 ? byDistance : ((ServiceSales) object1).getId().compareTo(((ServiceSales) object2).getId());

			}
			

		};

		
		TreeSet sortedSet = new TreeSet(c);
		sortedSet.addAll(model.values());
		
		
		Object[] sortedArray = sortedSet.toArray();
		
		for (int i = 0, size = sortedArray.length; i < size; i++) {
			map.put(yourMapKeys.get(yourMapValues.indexOf(sortedArray[i])), sortedArray[i]);		  
		  
		}

		return (LinkedHashMap) map;
	}
	
	
	// POI functions
	public static int getNumberOfPOIs()
	{
		int numberOfPOIs = 0;

		if(model == null)
			numberOfPOIs = 0;
		else
			numberOfPOIs = model.size();

		return numberOfPOIs;
	}
	
	public static int getNumberOfServicePOIs()
	{
		int numberOfServices = 0;
		
		// Returns -1 when model is null, unlike getNumberOfPOIs, which returns 0.
		if(model == null)
			numberOfServices = -1;
		else
		{
			Iterator<POI> i = model.values().iterator();
			POI p;
			
			while ( i.hasNext() ) {
				p=i.next();
				if(p.isService())
					numberOfServices++;
			}
		}

		return numberOfServices;
	}
	
	public static int getNumberOfSalesPOIs()
	{
		int numberOfSales = 0;
		
		if(model == null)
			numberOfSales = -1;
		else
		{
			Iterator<POI> i = model.values().iterator();
			POI p;
			
			while ( i.hasNext() ) {
				p=i.next();
				if(p.isSales())
					numberOfSales++;
			}
		}

		return numberOfSales;
	}
	
	public static void putPOI(String id, POI poi)
	{
		// Requires model to be assigned first, or this throws NullPointerException.
		model.put(id, poi);
	}

	public static POI getPOI(String id)
	{
		return model.get(id);
	}
	
	
	public static boolean updateDistances ()
	{
		boolean performed = false;
		// Runs only when the user position is known, and requires a non-null model. Otherwise the
		// stored distances are left unchanged and false is returned.
		if	(lastKnownLatitude !=-1 && lastKnownLongitude !=-1)
		{
			// update the distances
			Collection<POI> c = model.values();
			Iterator<POI> itr = c.iterator();
			POI poi;
			int i = 0;
			while(itr.hasNext()){
				poi = itr.next();
				poi.setDistanceFromUser(lastKnownLatitude, lastKnownLongitude);
				i++;
			}

			performed = true;
		}
		
		return performed;
	}
}
