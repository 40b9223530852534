/*
 * Lazily created singleton that holds the app's string dictionary, number separators and text
 * direction, all loaded from one JSON object by setLocalizationData. getTranslatedString and
 * formatNumber read that state, so setLocalizationData must run first.
 */
package com.zalnovio.app;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationManager {
	private static final String DIGIT_GROUP_SYMBOL = "_digitGroupingSymbol";
	private static final String DECIMAL_SYMBOL = "_decimalSymbol";
	private static final String STRINGS_DICTIONARY = "stringsDictionary";
	private static final String IS_RTL = "isRtl";
	
	private JSONObject mStringsDictionary;
	private static LocalizationManager sInstance;
	private boolean mIsRtl;
	private DecimalFormatSymbols mDecimalFormatSymbols;
	
	private LocalizationManager(){
		
	}
	public static LocalizationManager getInstance(){
		if (sInstance == null){
			sInstance = new LocalizationManager();
		}
		return sInstance;
	}
	
	public void setLocalizationData(JSONObject data) throws JSONException{
		// Only the first character of each symbol string is used. A missing key throws
		// JSONException after any fields already set were changed.
		mStringsDictionary = data.getJSONObject(STRINGS_DICTIONARY);
		mDecimalFormatSymbols = new DecimalFormatSymbols();
		mDecimalFormatSymbols.setDecimalSeparator(mStringsDictionary.getString(DECIMAL_SYMBOL).charAt(0));
		mDecimalFormatSymbols.setGroupingSeparator(mStringsDictionary.getString(DIGIT_GROUP_SYMBOL).charAt(0));
		mIsRtl = data.getBoolean(IS_RTL);
	}
	
	public String getTranslatedString(String key, HashMap<String , String> params){
		// optString gives an empty string for a missing key. Each {name} placeholder becomes its
		// parameter, and quoteReplacement keeps a $ or backslash in values literal; e.g. Hi {user}
		// with user=Ann gives Hi Ann.
		String translated = mStringsDictionary.optString(key);
		if (translated != null && params != null){
			Iterator<String> iter = params.keySet().iterator();
			while(iter.hasNext()){
				String curKey = iter.next();
				translated = translated.replaceAll("\\{" + curKey + "\\}", Matcher.quoteReplacement(params.get(curKey)));
			}
		}
		return translated;
	}
	
	public String formatNumber(float number){
		// Groups digits in threes and keeps at most three decimals; e.g. 1234567.5 with '.' and
		// ',' as symbols gives 1,234,567.5.
		DecimalFormat df = new DecimalFormat("###,###,###,###,###.###", mDecimalFormatSymbols);
		return df.format(number);
	}
	
	public String formatNumber(int number){
		DecimalFormat df = new DecimalFormat("###,###,###,###,###.###", mDecimalFormatSymbols);
		return df.format(number);
	}
	
	public boolean isRtl(){
		return mIsRtl;
	}
	
}
