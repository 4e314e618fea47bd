/*
 * Backs a list view with a fixed list of ServiceSales entries, building one CustomAdapterView per
 * row from the entry and its position. The list passed in is kept by reference, not copied.
 */
package com.garvivik.dealerlocator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvivik.dealerlocator.poi.ServiceSales;
import com.garvivik.dealerlocator.widget.CustomAdapterView;

import java.util.List;

/**
 * The Class CustomAdapter.
 */
public class CustomAdapter extends BaseAdapter{
	
	/** The Constant LOG_TAG. */
	public static final String LOG_TAG = "BI::CA";
	
	/** The context. */
	private Context context;
	
	/** The service sales list. */
	private List<ServiceSales> serviceSalesList;

	/**
	 * Instantiates a new custom adapter object.
	 *
	 * @param context the context
	 * @param list the service sales list
	 */
	public CustomAdapter(Context context, List<ServiceSales> list){
		this.context = context;
		serviceSalesList = list;
	}
	
	/*
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return serviceSalesList.size();
	}

	
	/*
	 * @see android.widget.Adapter#getItem(int)
	 * Gets a single poi according to its index
	 */
	public Object getItem(int position) {
		return serviceSalesList.get(position);
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 * Gets the item id
	 */
	public long getItemId(int position) {
		// The item id is simply the row position, so ids are not stable if the list changes.
		return position;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * Create instances of custom adapter view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ServiceSales ss = serviceSalesList.get(position);
		
		// A new view is created for every row and convertView is never reused, so each scroll
		// builds fresh row views.
		CustomAdapterView cav = new CustomAdapterView(context, ss, position);		
		
		return cav;
	}
}
