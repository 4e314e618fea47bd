/*
 * Feeds a list of Favourite items to a list view, building one FavoritesAdapterView per row from
 * the item and its position.
 */
package com.garvivik.dealerlocator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvivik.dealerlocator.widget.FavoritesAdapterView;
import com.garvivik.dealerlocator.xmlUtil.Favourite;

import java.util.ArrayList;

/**
 * The Class FavoritesAdapter. Its rows are FavoritesAdapterView.
 */
public class FavoritesAdapter extends BaseAdapter{
	
	/** The context. */
	private Context context;
	
	/** The favourites list. */
	private ArrayList<Favourite> favouritesList;

	/**
	 * Instantiates a new favorites adapter object.
	 *
	 * @param context the context
	 * @param list the favourites list
	 */
	public FavoritesAdapter(Context context, ArrayList<Favourite> list){
		this.context = context;
		// Keeps the caller's list itself, so changes to it show after the list view refreshes.
		favouritesList = list;
	}
	
	/*
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return favouritesList.size();
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 * Gets a single favourite according to its index
	 */
	public Object getItem(int position) {
		return favouritesList.get(position);
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 * Gets the item id
	 */
	public long getItemId(int position) {
		// The id is just the position, so ids shift when earlier items are removed.
		return position;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * Create instances of favorites adapter view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Favourite f = favouritesList.get(position);
		
		// convertView is never reused; every call builds a new row.
		FavoritesAdapterView fav = new FavoritesAdapterView(context, f, position);
		
		return fav;
	}
}
