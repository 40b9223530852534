/*
 * Turns a nested JSON color description into a map from flattened keys to per-state color
 * appliers. parse() resets the result map and walks the tree from the prefix "clr" with
 * parseRecursice. An object that has a "type" is a leaf and goes to the ColorParser registered for
 * that type; any other object is walked again with its name added to the key. For each leaf,
 * parseState reads up to four state objects from "data" and asks the chosen parser for one applier
 * per state, tagged with an Android state attribute. The inner parsers share parseColor and
 * parsePixelSize, and the one instance from getInstance is reused, so each parse call replaces the
 * field that holds the result.
 */
package com.zalnovio.app.layout;

import android.graphics.Color;
import android.util.Log;

import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier.BorderColorApplier;
import com.zalnovio.app.layout.LayoutApplier.ColorApplier;
import com.zalnovio.app.layout.LayoutApplier.GradientBgColorApplier;
import com.zalnovio.app.layout.LayoutApplier.IconColorApplier;
import com.zalnovio.app.layout.LayoutApplier.SolidBgColorApplier;
import com.zalnovio.app.layout.LayoutApplier.TextColorApplier;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutParser {
	private static final String TAG = LayoutParser.class.getName();
	
	public static final String STATE_DEFAULT = "default";
	public static final String STATE_CLICKED = "clicked";
	public static final String STATE_SELECTED = "selected";
	public static final String STATE_DISABLED = "disabled";
	

	/**
	 * Joins path segments into result keys; for example {"header":{"title":{"type":...}}} gives
	 * the key "clr_header_title".
	 */
	private static final String KEY_DELIMETER = "_";

	
	private static final String TYPE = "type";
	private static final String DATA = "data";

	private static final String TYPE_BACKGROUND = "background";
	private static final String TYPE_BORDER = "border";
	private static final String TYPE_TEXT = "text";
	private static final String TYPE_ICON = "icon";
	
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static LayoutParser mInstance;
	/**
	 * Keyed by a leaf's "type" value and filled once in the constructor; a leaf whose type is not
	 * a key here produces no entry.
	 */
	private HashMap<String, ColorParser> mParsersMap;

	
	private LayoutParser(){
		createParsersMap();
	}
	
	private void createParsersMap(){
		mParsersMap = new HashMap<String, ColorParser>();
		mParsersMap.put(TYPE_BACKGROUND, new BackgroundColorParser());
		mParsersMap.put(TYPE_BORDER, new BorderColorParser());
		mParsersMap.put(TYPE_TEXT, new TextColorParser());
		mParsersMap.put(TYPE_ICON, new IconColorParser());
	}
	
	public static LayoutParser getInstance(){
		if (mInstance == null){
			mInstance = new LayoutParser();
		}
		return mInstance;
	}
	
	/**
	 * Holds the result of the latest parse; each call assigns a new map, so a map returned earlier
	 * is not changed by later calls.
	 */
	HashMap<String, HashMap<String, ColorApplier>> mColorAppliersMap;
	
	/**
	 * Any JSONException thrown by a nested call aborts the whole parse and propagates to the
	 * caller.
	 */
	public HashMap<String, HashMap<String, ColorApplier>> parse(JSONObject colors) throws JSONException{		
		mColorAppliersMap = new HashMap<String, HashMap<String,ColorApplier>>();
		parseRecursice(colors, "clr");
		return mColorAppliersMap;
	}
	
	private void parseRecursice(JSONObject colors, String colorKey) throws JSONException{
		
		Iterator<String> iter = colors.keys();
		while(iter.hasNext()){
			
			String key = iter.next();
			// Every value met during the walk must be a JSON object; a string or number here makes
			// getJSONObject throw.
			JSONObject colorObj = colors.getJSONObject(key);
			String newColorKey = colorKey + KEY_DELIMETER + key;
			if (colorObj.has(TYPE)){
				String type = colorObj.optString(TYPE);
				
				ColorParser colorParser = mParsersMap.get(type);
				HashMap<String, ColorApplier> colorAppliers = null;
				// An unknown type or a missing or non-object "data" leaves colorAppliers null, so
				// the leaf is dropped rather than stored empty.
				if (colorParser != null){
					JSONObject colorData = colorObj.optJSONObject(DATA);
					if (colorData != null){
						
						colorAppliers = new HashMap<String , ColorApplier>();
						
						// States that are absent from "data" are skipped; if none of the four is
						// present, an empty map is still stored for the key.
						parseState(STATE_DEFAULT, colorParser, colorData, colorAppliers);
						parseState(STATE_CLICKED, colorParser, colorData, colorAppliers);
						parseState(STATE_SELECTED, colorParser, colorData, colorAppliers);
						parseState(STATE_DISABLED, colorParser, colorData, colorAppliers);
					}
				}
				
				if (colorAppliers != null){
					mColorAppliersMap.put(newColorKey, colorAppliers);
				}
			}else{
				parseRecursice(colorObj, newColorKey);
			}
		}
	}
	
	private void parseState(String state, ColorParser colorParser, JSONObject colorObj, HashMap<String, ColorApplier> colorAppliers) throws JSONException{
		JSONObject stateColor = colorObj.optJSONObject(state);
		if (stateColor != null){
			// The parser may return null, for example an icon state without a color; that null is
			// stored under the state key.
			colorAppliers.put(state, colorParser.parse(stateColor, convertToStateInt(state)));
		}
	}
	
	/**
	 * Maps "default" to state_enabled, "clicked" to state_pressed and "selected" to
	 * state_selected; "disabled" and any other string keep state_empty.
	 */
	private int convertToStateInt(String state){
		int ret = android.R.attr.state_empty;
		if (state.equals(STATE_DEFAULT)){
			ret = android.R.attr.state_enabled;
		}else if (state.equals(STATE_CLICKED)){
			ret = android.R.attr.state_pressed;
		}else if (state.equals(STATE_SELECTED)){
			ret = android.R.attr.state_selected;
		}else if (state.equals(STATE_DISABLED)){
			// disabled keeps state_empty
		}
		return ret;
	}
	
	/**
	 * A blank input returns 0; a missing "#" is added, so "FF0000" is parsed as "#FF0000". A value
	 * that Color.parseColor rejects is logged and also yields 0.
	 */
	private int parseColor(String color){
		int ret = 0;
		if (!Utils.Strings.isBlankString(color)){	
			if (!color.startsWith("#")){
				color = "#" + color;
			}
			try {
				ret = Color.parseColor(color);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * "12px" is read as 12 raw pixels through Integer.valueOf, so "1.5px" fails; a bare number
	 * such as "12" is treated as dp and converted. Any failure is logged and returns -1; an empty
	 * string from optString, for example, fails in Float.valueOf.
	 */
	public float parsePixelSize(String width){
		float ret = -1;
		try {
			if(width.endsWith("px")){
				ret = Integer.valueOf(width.substring(0, width.length() - 2));
			}else {
				float size = Float.valueOf(width);
				ret = Utils.UI.convertDpToPx(size);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * When the state object has no "shadow" object, all shadow values stay -1; a shadow object
	 * without some of its keys gives -1 for that size or 0 for its color.
	 */
	private class TextColorParser implements ColorParser{
		
		private static final String KEY_COLOR = "color";
		private static final String KEY_SHADOW = "shadow";
		
		private static final String KEY_X = "x";
		private static final String KEY_Y = "y";
		private static final String KEY_BLUR = "blur";
		
		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException {
			TextColorApplier ret = null;
			if (colorJsonObj != null){
				
				float shadowX = -1;
				float shadowY = -1;
				float shadowBlur = -1;
				int shadowColor = -1;
				
				int textColor = parseColor(colorJsonObj.optString(KEY_COLOR));
				JSONObject shadow = colorJsonObj.optJSONObject(KEY_SHADOW);
				if (shadow != null){
					shadowColor = parseColor(shadow.optString(KEY_COLOR));

					shadowX = parsePixelSize(shadow.optString(KEY_X));

					shadowY = parsePixelSize(shadow.optString(KEY_Y));

					shadowBlur = parsePixelSize(shadow.optString(KEY_BLUR));
				}
				
				ret = new TextColorApplier(textColor, shadowBlur, shadowColor, shadowX, shadowY, state);
			}
			return ret;
		}
	}
	
	/**
	 * Returns null when "color" is missing or empty, because optString returns "" in both cases.
	 */
	private class IconColorParser implements ColorParser{
		
		private static final String KEY_COLOR = "color";
		
		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException{
			String color = colorJsonObj.optString(KEY_COLOR);
			return "".equals(color) ? null : new IconColorApplier(parseColor(color), state);
		} 
	}
	
	
	/**
	 * Indexes into colors and widths follow KEY_BORDRES: 0 top, 1 bottom, 2 right, 3 left. A side
	 * that is absent or JSON null keeps NO_BORDER and width -1. A side that is present must have
	 * "color" and "width", or getString throws.
	 */
	class BorderColorParser implements ColorParser{
		
		private static final String KEY_COLOR = "color";
		private static final String KEY_WIDTH = "width";
		
		static final int NO_BORDER = -1;
		
		private final String[] KEY_BORDRES = {"top", "bottom", "right", "left"};
		
		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException {
			int[] colors = new int[]{NO_BORDER, NO_BORDER, NO_BORDER, NO_BORDER};
			float[] widths = new float[]{-1, -1, -1, -1};
			ColorApplier brushColorApplier = null;
			
			if (colorJsonObj != null){
				JSONObject border = null;
				for (int i=0; i<4; i++){
					if (colorJsonObj.isNull(KEY_BORDRES[i])){
						continue; 
					}else{
						border = colorJsonObj.getJSONObject(KEY_BORDRES[i]);
						colors[i] = parseColor(border.getString(KEY_COLOR));
						widths[i] = parsePixelSize(border.getString(KEY_WIDTH));
						// Only a parsed width of exactly 1 is changed: "1px" becomes 2, while 0.5
						// or 1.5 pass through unchanged.
						if (widths[i] == 1){
							// A width of exactly 1 is widened to 2
							widths[i] += 1;
						}
					}
				}
				brushColorApplier = new BorderColorApplier(colors, widths, state);
			}
			return brushColorApplier;
		}
	}
	
	/**
	 * The state object's own "type" picks the kind of background; a value other than "solid" or
	 * "gradient" returns null.
	 */
	private class BackgroundColorParser implements ColorParser{
		
		private static final String KEY_COLOR = "color";
		private static final String KEY_ORIENTATION = "orientation";
		private static final String KEY_LOCATION = "location";
		
		private static final String KEY_HORIZONTAL = "horizontal";
		private static final String KEY_DIAGONAL = "diagonal";
		private static final String KEY_DIAGONAL2 = "diagonal2";
		private static final String KEY_RADIAL = "radial";
		
		private static final String BG_TYPE_SOLID = "solid";
		private static final String BG_TYPE_GRADIENT = "gradient";
		
		@Override
		public ColorApplier parse(JSONObject colorJsonObj, int state) throws JSONException{
			ColorApplier colorApplyer = null;
			String backGroundType = colorJsonObj.optString(TYPE);
			if (BG_TYPE_SOLID.equals(backGroundType)){
				colorApplyer = parseSolidMetaData(colorJsonObj, state);
			}else if  (BG_TYPE_GRADIENT.equals(backGroundType)){
				colorApplyer = parseGradientMetaData(colorJsonObj, state);
			}
			return colorApplyer;
		}
		
		private ColorApplier parseSolidMetaData(JSONObject colorData, int state) throws JSONException{
			String color = colorData.optString(KEY_COLOR);
			return "".equals(color) ? null : new SolidBgColorApplier(parseColor(color), state);
		}
		
		/**
		 * Requires an "orientation" string and a "color" array whose items each have "color" and
		 * "location"; a missing key throws.
		 * [{"color":"000000","location":0},{"color":"FFFFFF","location":1}] gives colors parsed
		 * from "#000000" and "#FFFFFF", with positions {0, 1}.
		 */
		private ColorApplier parseGradientMetaData(JSONObject colorData, int state) throws JSONException{
			
			String orientationStr = colorData.getString(KEY_ORIENTATION);
			JSONArray colorsAndPositions =  colorData.getJSONArray(KEY_COLOR);
			int length = colorsAndPositions.length();
			
			int[] gradientColors = new int[length];
			float[] gradientpositions = new float[length];
			JSONObject singleItem;
			
			for (int i=0; i<length; i++){
				singleItem = colorsAndPositions.getJSONObject(i);
				gradientColors[i] = parseColor(singleItem.getString(KEY_COLOR));
				gradientpositions[i] =  (float) singleItem.getDouble(KEY_LOCATION);
			}
			
			// An orientation string not matched below, including "vertical", keeps the vertical
			// default.
			int orientation = GradientBgColorApplier.ORIENTATION_VERTICAL;
			if (KEY_HORIZONTAL.equals(orientationStr)){
				orientation = GradientBgColorApplier.ORIENTATION_HORIZONTAL;
			}else if (KEY_DIAGONAL.equals(orientationStr)){
				orientation = GradientBgColorApplier.ORIENTATION_DIAGONAL;
			}else if (KEY_DIAGONAL2.equals(orientationStr)){
				orientation = GradientBgColorApplier.ORIENTATION_DIAGONAL2;
			}else if (KEY_RADIAL.equals(orientationStr)){
				orientation = GradientBgColorApplier.ORIENTATION_RADIAL;
			}
			
			return new GradientBgColorApplier(gradientColors, gradientpositions, orientation, state);
		}
	}
	
	
	/**
	 * Builds one applier from one state's JSON; state is the attribute produced by
	 * convertToStateInt.
	 */
	private interface ColorParser{
		ColorApplier parse(JSONObject colorJsonObj, int state)throws JSONException;
	} 
	
	
}
