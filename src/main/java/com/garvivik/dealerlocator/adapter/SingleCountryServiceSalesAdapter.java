/*
 * Lists the POIs of one country and lets the user narrow them by typing a prefix of a city or a
 * POI name. allItems keeps the full list the adapter was built with, and subItems is what the
 * count, item and view methods read. The filter builds a new subItems from allItems on a worker
 * thread and swaps it in on the UI thread, so clearing the text brings back the whole list.
 * Because getCount and getItem are overridden, the list held by ArrayAdapter itself is never used
 * for display.
 */
package com.garvivik.dealerlocator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.garvivik.dealerlocator.poi.POI;
import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.widget.SingleCountryServiceSalesAdapterView;

import java.util.ArrayList;

/**
 * The Class SingleCountryServiceSalesAdapter.
 */
public class SingleCountryServiceSalesAdapter extends ArrayAdapter<POI> implements Filterable {

	/** The context. */
	private Context context;

    /**
     * Both fields start as the same list; only publishResults replaces subItems, and allItems is
     * never reassigned, so every filter pass starts from the full set.
     */
    public ArrayList<POI> subItems,allItems;
    
    /** Lets you filter on two different things. Either the poi name or the city*/
    private PTypeFilter filter;
    
	/**
	 * Custom constructor for countryServicesSales objects
	 *
	 * @param context the context
	 * @param textViewResourceId may set the resource id 
	 * @param countryServiceSalesList The list of all the poi
	 */
	public SingleCountryServiceSalesAdapter(Context context, int textViewResourceId,
			ArrayList<POI> countryServiceSalesList) {
		super(context, textViewResourceId, countryServiceSalesList);
		this.context = context;
			
		this.subItems = countryServiceSalesList;
        this.allItems = subItems;
	}

	/**
	 * Gets the number of items.
	 *
	 * @return the count
	 */
	public int getCount() {
		// A null subItems counts as an empty list rather than failing.
		return subItems !=null?subItems.size():0;
	}

	/**
	 * Gets the item at position.
	 *
	 * @return the item
	 */
	public POI getItem(int position) {
		return subItems.get(position);
	}

	/**
	 * Gets the item id.
	 *
	 * @return the item id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gets the row view.
	 *
	 * @return the view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each row item is cast to ServiceSales, so the list given to the constructor must hold
		// only ServiceSales objects.
		ServiceSales ss = (ServiceSales) subItems.get(position);		
		SingleCountryServiceSalesAdapterView scssav = new SingleCountryServiceSalesAdapterView(context, ss, position);
			
		
		return scssav;
	}
	
	/*
	 * The filter to use. Filters on either city or poi name.
	 * @see android.widget.Filterable#getFilter()
	 */
	  @Override
	  public Filter getFilter() {
	        if (filter == null){
	            filter = new PTypeFilter();
	        }
	        return filter;
	    }

	  	/**
	  	 * This class performs both the filtering and the publishing of the result.
	  	 */
	  	 private class PTypeFilter extends Filter
	    {

	  		/*
	  		 * The filtering of the adapter
	  		 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	  		 */
	  		 @Override
	         protected FilterResults performFiltering(CharSequence constraint) {
	             FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
	             ArrayList<POI> FilterAfterCity = new ArrayList<POI>();
	             ArrayList<POI> FilterAfterName = new ArrayList<POI>();
	             ArrayList<POI> FilteredStores = new ArrayList<POI>();
	             
	             // A null or empty constraint skips matching and hands back allItems itself,
	             // restoring the unfiltered list.
	             if (constraint != null && constraint.toString().length() > 0)  {
	             
	             // Lowercasing both the constraint and each city and name makes the prefix match
	             // case-insensitive.
	             constraint = constraint.toString().toLowerCase();
	                 for (int i = 0; i < allItems.size(); i++) {
	                     POI poi = allItems.get(i);
	                     String city = poi.getCity().toLowerCase();
	                     String name = poi.getName().toLowerCase();
	                     
	                     if (city.startsWith(constraint.toString()) ) {
	                         FilterAfterCity.add(poi);
	                     }
	                     // A POI that already matched by city is not added again by name, so it
	                     // never appears twice; for "ber", a POI in "Bergen" goes to the city
	                     // list, and one named "Berg Service" in "Oslo" goes to the name list.
	                     if (!city.startsWith(constraint.toString()) && name.startsWith(constraint.toString())){
	                    	 FilterAfterName.add(poi);
	                     }
	                 }

	                 // City matches are added before name matches, so they always appear first in
	                 // the result.
	                 if(FilterAfterCity != null && FilterAfterCity.size()>0){
	                	 for(int i=0; i<FilterAfterCity.size();i++){
	                		 FilteredStores.add(FilterAfterCity.get(i));
	                	 }
	                 }
	                 
	                 if(FilterAfterName != null && FilterAfterName.size()>0){
	                	 for(int i=0; i<FilterAfterName.size();i++){
	                		 FilteredStores.add(FilterAfterName.get(i));
	                	 }
	                 }
	                 results.values = FilteredStores; // sets the filtered stores
	                 results.count = FilteredStores.size();
	                
	             }else{
	                 // The lock guards only this read of allItems; the matching loop above reads
	                 // it without locking.
	                 synchronized (allItems)  {
	                     results.values = allItems; // if not filter, all the values are stored
	                     results.count = allItems.size();
	                 }
	             }
	             
	             return results;
	         }

	         /*
	          * Publishes the results of the filtering
	          * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
	          */
	         @SuppressWarnings("unchecked")
	         @Override
	         protected void publishResults(CharSequence prefix, FilterResults result) {
	        	 
	             // Replaces the list the adapter reads, which is either a fresh filtered list or
	             // allItems, and then redraws the rows from it.
	             subItems = (ArrayList<POI>) result.values; // we set subItems
	             notifyDataSetChanged();
	         }
	  }

}
