/*
 * Keeps static country-name-to-code and country-code-to-phone lookups and resolves an assistance
 * phone number for a country. getAssistancePhoneCountriesArray (or setCCMappedWithCNameMap) must
 * run before any name or code lookup, because it fills the shared name map; assitancePhoneMap has
 * to be set from outside. A lookup by name turns the name into a lowercased code, then picks the
 * international number, else the local one, else the default. It records the resolved country in
 * localeCountry.
 */
package com.garvivik.dealerlocator.poi;

import com.garvivik.dealerlocator.xmlUtil.AssistancePhone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AssistanceNumberModel {

	public static String assistancePhoneNumber = null;
	public static String assistancePhoneNumberDefault = "+46 08 52 242424";
	private static String localeCountry = null;
	/**
	 * Keys are display country names and values are the two-letter codes from Locale. It is null
	 * until set or built, so lookups before that throw NullPointerException.
	 */
	private static HashMap<String, String> cCMappedWithCName;

	public static HashMap<String, AssistancePhone> assitancePhoneMap;

	public static String getLocaleCountry() {
		return localeCountry;
	}

	public static void setLocaleCountry(String localeCountry) {
		AssistanceNumberModel.localeCountry = localeCountry;
	}

	public static void setCCMappedWithCNameMap(HashMap<String, String> cCMapped) {
		AssistanceNumberModel.cCMappedWithCName = cCMapped;
	}

	public static String getSingleCCMappedWithCName(String country) {
		return cCMappedWithCName.get(country);
	}

	/**
	 * Looks up the country name for a country code, ignoring case.
	 */
	public static String getSingleCNameMappedWithCC(String cc) {
		String key = null;

		// Reverse lookup by scanning the map; the first match wins, and null is returned when no
		// entry has this code.
		for (Map.Entry<String, String> mapping : AssistanceNumberModel.cCMappedWithCName.entrySet()) {
			if (mapping.getValue().equalsIgnoreCase(cc)) {
				key = mapping.getKey();
				break;
			}
		}
		return key;
	}

	public static String getAssitancePhoneNumberBasedOnCountryCode(
			String countryCode) {
		String phoneNumberStr = "";
		// A code missing from the phone map gets the default number, and localeCountry is left
		// unchanged.
		if (AssistanceNumberModel.assitancePhoneMap.containsKey(countryCode)) {

			String country = getSingleCNameMappedWithCC(countryCode);
			setLocaleCountry(country);

			phoneNumberStr = AssistanceNumberModel.assitancePhoneMap.get(
					countryCode).getPhoneInt();
			// Empty numbers cascade: international, then local, then the default.
			if (phoneNumberStr.equals(""))
				phoneNumberStr = AssistanceNumberModel.assitancePhoneMap.get(
						countryCode).getPhoneLocal();
			if (phoneNumberStr.equals(""))
				phoneNumberStr = AssistanceNumberModel.assistancePhoneNumberDefault;
		} else {
			phoneNumberStr = AssistanceNumberModel.assistancePhoneNumberDefault;
		}

		return phoneNumberStr;

	}

	public static String getAssistancePhoneNumberBasedOnCountryName(
			String countryName) {
		String phoneNumberStr = "";
		setLocaleCountry(countryName);
		String cCountryCode = getSingleCCMappedWithCName(countryName);
		// Locale codes are uppercase, so they are lowercased to match the phone map keys; an
		// unmapped name throws NullPointerException here.
		cCountryCode = cCountryCode.toLowerCase();
		phoneNumberStr = getAssitancePhoneNumberBasedOnCountryCode(cCountryCode);
		return phoneNumberStr;

	}

	public static String[] getAssistancePhoneCountriesArray() {
		ArrayList<String> countryNames = mapCountryCodeWithCountryName();
		String[] countries = new String[countryNames.size()];
		countryNames.toArray(countries);
		return countries;
	}

	/**
	 * Rebuilds the country name to country code map from the available
	 * locales and returns the sorted country names.
	 */
	private static ArrayList<String> mapCountryCodeWithCountryName() {

		cCMappedWithCName = new HashMap<String, String>();
		ArrayList<String> name = new ArrayList<String>();

		for (Locale locale : Locale.getAvailableLocales()) {

			String twoLetterISOCode = locale.getCountry();
			String countryName = locale.getDisplayCountry();

			// Locales without a country are skipped, and only the first code per display name is
			// kept, so locale variants that share a country collapse into one entry.
			if (countryName.length() > 0 && !cCMappedWithCName.containsKey(countryName)) {

				cCMappedWithCName.put(countryName, twoLetterISOCode);

				name.add(countryName);
			}
		}
		return sortCountriesByName(name);

	}

	/**
	 * Sort the country names alphabetically
	 */
	private static ArrayList<String> sortCountriesByName(ArrayList<String> name) {

		Comparator<String> countryNameComparator = new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareToIgnoreCase(s2);

			}
		};
		Collections.sort(name, countryNameComparator);
		return name;
	}

}
