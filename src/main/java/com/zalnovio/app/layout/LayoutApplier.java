/*
 * Colors views from their string tags. applyColors walks a view tree parent-first, splits each
 * view's tag on spaces, and looks each word up in a map, set through setColorAppliersMap, from tag
 * to named ColorApplier prototypes. Each prototype is cloned, given corner radii parsed from a
 * "round_edges_..." part of the same tag, and applied to the view. Background appliers collect in
 * a per-view LayoutApplierDrawable grouped by view state, and it picks one group each time it
 * draws. Text and icon appliers change the TextView or ImageView directly. The map must be set
 * before any coloring or lookup call.
 */
package com.zalnovio.app.layout;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class LayoutApplier {

	/**
	 * Created on the first getInstance call and shared afterwards, so the applier map set on it is
	 * seen by every caller.
	 */
	private static LayoutApplier mInstance;
	private static final String KEY_ROUND_EDGES = "round_edges";
	/**
	 * The outer key is a word from a view's tag. The inner key names an applier, and the name
	 * "default" is the one read by getDefaultBgColorForTag.
	 */
	private HashMap <String, HashMap<String,ColorApplier>>mColorAppliersMap;

	private static final String TAG = LayoutApplier.class.getName();


	private LayoutApplier (){

	}
	public static LayoutApplier getInstance (){

		if (mInstance == null){
			mInstance = new LayoutApplier();
		}
		return mInstance;
	}

	public void setColorAppliersMap (HashMap <String, HashMap<String,ColorApplier>> hm){
		mColorAppliersMap = hm;
	}

	/**
	 * A background that keeps a list of appliers per view state and draws only one state's list
	 * each time, chosen from the drawable's current state set.
	 */
	private static class LayoutApplierDrawable extends StateListDrawable {

		private SparseArray<ArrayList<ColorApplier>> mColorAppliers;

		public LayoutApplierDrawable(){

			mColorAppliers = new SparseArray<ArrayList<ColorApplier>>();
		}

		public void addColorApplier (ColorApplier c){

			// Appliers for the same state accumulate, so a solid fill and a border both added for
			// enabled are drawn together, in the order they were added.
			ArrayList<ColorApplier> lst = mColorAppliers.get(c.mState);
			if ( lst == null) {
				lst = new ArrayList<ColorApplier>();
			}
			lst.add(c);
			mColorAppliers.put(c.mState,lst);

		}

		@Override
		public void draw(Canvas canvas) {
			int [] state = getState();

			int singleState = getSingleState(state);
			ArrayList<ColorApplier> curApplier = mColorAppliers.get(singleState);

			if (curApplier == null){
				// Falls back to the enabled appliers; if none were added for enabled either,
				// nothing is drawn.
				curApplier = mColorAppliers.get(android.R.attr.state_enabled, new ArrayList<ColorApplier>());
			}

			for (ColorApplier c : curApplier){
				c.draw(canvas, this);
			}

		}

		/**
		 * Collapses the full state set to one key with fixed priority: not enabled wins, then
		 * selected, then pressed, then enabled. For example, {pressed, selected, enabled} gives
		 * state_selected, and {pressed} alone gives state_empty because enabled is absent.
		 */
		private int getSingleState (int[] state){

			boolean isSelected = false;
			boolean isClicked = false;
			boolean isEnabled = false;


			for (int i=0; i<state.length; i++){
				if (state[i] == android.R.attr.state_pressed){
					isClicked = true;
				}
				if (state[i] == android.R.attr.state_selected){
					isSelected = true;
				}
				if (state[i] == android.R.attr.state_enabled){
					isEnabled = true;
				}

			}

			if (!isEnabled)
				return android.R.attr.state_empty;
			else if (isSelected)
				return android.R.attr.state_selected;
			else if (isClicked)
				return android.R.attr.state_pressed;
			else return android.R.attr.state_enabled;

		}

		@Override
		protected boolean onStateChange(int[] stateSet) {

			// Invalidating makes draw run again, so a press or selection switches to that state's
			// appliers.
			invalidateSelf();
			return super.onStateChange(stateSet);
		}
		@Override
		public int getOpacity() {
			// Reported as opaque whatever the colors are, and the alpha and color filter calls
			// below are ignored.
			return PixelFormat.OPAQUE;
		}
		@Override
		public void setAlpha(int alpha) {
		}
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	}

	public abstract static class ColorApplier {

		/**
		 * NO_ROUND_EDGE is a radius value, while the corner constants are indexes into mRoundEdge:
		 * top-left, top-right, bottom-right, bottom-left.
		 */
		protected static final int NO_ROUND_EDGE = 0;
		protected static final int TL_CORNER = 0;
		protected static final int TR_CORNER = 1;
		protected static final int BR_CORNER = 2;
		protected static final int BL_CORNER = 3;

		protected int[] mRoundEdge = {NO_ROUND_EDGE, NO_ROUND_EDGE, NO_ROUND_EDGE, NO_ROUND_EDGE};
		protected int mRoundEdgeSize = NO_ROUND_EDGE;
		/**
		 * Holds an android.R.attr state constant compared against getSingleState's result, where
		 * state_empty stands for disabled.
		 */
		protected int mState;

		public ColorApplier (int state){

			mState = state;
		}

		public void apply(View view) {

			// An existing LayoutApplierDrawable is reused so that several background appliers
			// stack on one view; any other background is replaced.
			Drawable backgroundDrawable = view.getBackground();
			if (!(backgroundDrawable instanceof LayoutApplierDrawable)){
				backgroundDrawable = new LayoutApplierDrawable();
			}

			((LayoutApplierDrawable) backgroundDrawable).addColorApplier(this);
			view.setBackgroundDrawable(backgroundDrawable);

		}

		public void setRoundEdges (int[] roundEdge) {
			// Every rounded corner uses one radius, the first non-zero entry. For {0, 8, 0, 12}
			// the size is 8 and corners 1 and 3 are rounded, while all zeros leave the size
			// unchanged.
			mRoundEdge = roundEdge;
			for (int i = 0; i < mRoundEdge.length; i ++) {
				if (mRoundEdge[i] != NO_ROUND_EDGE) {
					mRoundEdgeSize = mRoundEdge[i];
					break;
				}
			}
		}
		public void draw(Canvas canvas, Drawable drawable) {

		}

		protected void drawRoundEdges(Drawable drawable, Canvas canvas, Paint paint) {

			RectF rect = new RectF(drawable.getBounds());
			// Draws the whole shape rounded, then repaints the quadrant of each corner whose entry
			// is 0 with a plain rectangle so that corner turns square again. The quadrants are
			// measured from (0, 0), not from the bounds' left and top.
			canvas.drawRoundRect(rect,mRoundEdgeSize,mRoundEdgeSize, paint);

			int w = drawable.getBounds().width();
			int h = drawable.getBounds().height();
			if (mRoundEdge[TL_CORNER] == NO_ROUND_EDGE) {
				canvas.drawRect(new Rect(0, 0, w/2, h/2), paint);
			}
			if (mRoundEdge[TR_CORNER] == NO_ROUND_EDGE) {
				canvas.drawRect(new Rect(w/2, 0, w, h/2), paint);

			}
			if (mRoundEdge[BR_CORNER] == NO_ROUND_EDGE) {
				canvas.drawRect(new Rect(w/2, h/2, w, h), paint);

			}
			if (mRoundEdge[BL_CORNER] == NO_ROUND_EDGE) {
				canvas.drawRect(new Rect(0, h/2, w/2, h), paint);

			}
		}

		/**
		 * Returns a new applier with the same colors and state but no round edges set.
		 * applyColorByTag clones so the prototypes shared in the map are never changed, though
		 * array fields are passed by reference.
		 */
		protected abstract ColorApplier clone();
	}

	public static class SolidBgColorApplier extends ColorApplier{

		private int mColor;

		public SolidBgColorApplier (int color, int state){

			super(state);

			mColor = color;
		}

		@Override
		public void draw(Canvas canvas, Drawable drawable){

			if (mRoundEdgeSize == NO_ROUND_EDGE) {
				// drawColor fills the whole clip area, not only the drawable bounds.
				canvas.drawColor(mColor);
			} else {
				Paint paint = new Paint();
				paint.setColor(mColor);
				paint.setStyle(Paint.Style.FILL);
				drawRoundEdges(drawable, canvas, paint);
			}
		}

		@Override
		protected ColorApplier clone() {

			return new SolidBgColorApplier(this.mColor, this.mState);
		}

	}
	public static class GradientBgColorApplier extends ColorApplier {

		public static final int ORIENTATION_VERTICAL = 0;
		public static final int ORIENTATION_HORIZONTAL = 1;
		public static final int ORIENTATION_DIAGONAL = 2;
		public static final int ORIENTATION_DIAGONAL2 = 3;
		public static final int ORIENTATION_RADIAL = 4;


		private int mOrientation;
		private int[] mColors;
		private float[] mPositions;

		public GradientBgColorApplier (int[] colors, float[] positions,
				int orientation, int state){

			super(state);
			mOrientation = orientation;
			mColors = colors;
			mPositions = positions;

		}

		@Override
		public void draw( Canvas canvas, Drawable drawable) {

			Shader sh = null;
			Rect r = drawable.getBounds();
			switch (mOrientation) {
			case (ORIENTATION_VERTICAL) :
				// Gradients are laid out from (0, 0) to the bounds' size rather than from the
				// bounds' position.
				sh = new LinearGradient(0, 0, 0, r.height(), mColors, mPositions, Shader.TileMode.CLAMP);
				break;
			case (ORIENTATION_HORIZONTAL) :
				sh = new LinearGradient(0, 0, r.width(), 0,  mColors, mPositions, Shader.TileMode.CLAMP);
				break;
			case (ORIENTATION_DIAGONAL) :
				sh = new LinearGradient(0, 0, r.width(),r.height(),  mColors, mPositions, Shader.TileMode.CLAMP);
				break;
			case (ORIENTATION_DIAGONAL2):
				sh = new LinearGradient(0, r.height(), r.width(), 0, mColors, mPositions, Shader.TileMode.CLAMP);
				break;
			case (ORIENTATION_RADIAL):
				// The gradient is centered in the bounds with a radius of the longer side. For
				// example, 200 by 100 gives center (100, 50) and radius 200, so even the corners,
				// about 112 away, never reach the last color.
				sh = new RadialGradient(r.width()/2, r.height()/2, Math.max(r.height(), r.width()), mColors, mPositions,  Shader.TileMode.CLAMP);
				break;
			}

			// An unknown orientation leaves no shader, and nothing is drawn.
			if (sh == null) {
				return;
			}

			Paint paint = new Paint();
			paint.setShader(sh);

			if (mRoundEdgeSize == NO_ROUND_EDGE) {
				canvas.drawPaint(paint);
			} else {
				drawRoundEdges(drawable, canvas, paint);
			}

		}

		@Override
		protected ColorApplier clone() {

			return new GradientBgColorApplier(this.mColors, this.mPositions, this.mOrientation,this.mState);
		}
	}

	public static class TextColorApplier extends ColorApplier {

		/**
		 * A value of -1 marks a field as unset. An opaque white shadow color is also -1, so it
		 * counts as unset too.
		 */
		private int mTextColor = -1;
		private float mBlur = -1;
		private int mShadowColor = -1;
		private float mX = -1;
		private float mY = -1;

		private final int[] DEFAULT_STATE = new int[]{android.R.attr.state_enabled};
		private final int[] CLICKED_STATE = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
		private final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
		private final int[] DISABLED_STATE = new int[]{-android.R.attr.state_enabled};

		public TextColorApplier (int textColor, float blur,	int shadowColor, float x, float y, int state){

			super(state);
			mTextColor = textColor;
			// Passing a zero radius to setShadowLayer removes the shadow, so zero is nudged to a
			// tiny positive value to keep a sharp shadow.
			mBlur = (blur == 0 ? 0.0001f : blur);
			mShadowColor = shadowColor;
			mX = x;
			mY = y;
		}

		@Override
		public void apply( View view) {

			if (!(view instanceof TextView)){
				return;
			}

			TextView textView = (TextView) view;
			addStateColor(textView);
			if (mShadowColor != -1 && mX != -1 && mY != -1 && mBlur != -1)
				textView.setShadowLayer(mBlur, mX, mY, mShadowColor);

		}

		private void addStateColor(TextView textView){
			ColorStateList textColors = textView.getTextColors();

			// Builds a new color list in which this applier's state gets mTextColor and every
			// other state keeps the color the TextView already resolves for it, so several text
			// appliers applied in turn accumulate. A color of 0 (fully transparent) is treated as
			// absent and dropped.
			int defaultState = (mState == android.R.attr.state_enabled ? mTextColor :
				textColors.getColorForState(DEFAULT_STATE, 0));

			int clickedState = (mState == android.R.attr.state_pressed? mTextColor :
				textColors.getColorForState(CLICKED_STATE, 0));

			int selectedState = (mState == android.R.attr.state_selected?  mTextColor :
				textColors.getColorForState(SELECTED_STATE, 0));

			int disabledState = (mState == android.R.attr.state_empty? mTextColor :
				textColors.getColorForState(DISABLED_STATE, 0));

			int numOfStates = 0;
			if (defaultState != 0)
				numOfStates++;
			if (clickedState != 0)
				numOfStates++;
			if (selectedState != 0)
				numOfStates++;
			if (disabledState != 0)
				numOfStates++;

			int [][] states = new int [numOfStates][];
			int colors[] = new int[numOfStates];

			int index = 0;

			// Order matters because ColorStateList uses the first matching entry. The enabled-only
			// entry would also match a pressed or selected view, so the more specific entries come
			// first.
			if (selectedState != 0){
				states[index] = SELECTED_STATE;
				colors[index] = selectedState;
				index++;
			}
			if (clickedState != 0){
				states[index] = CLICKED_STATE;
				colors[index] = clickedState;
				index++;
			}
			if (defaultState != 0){
				states[index] = DEFAULT_STATE;
				colors[index] = defaultState;
				index++;
			}

			if (disabledState != 0){
				// The negative attribute matches any state set that lacks state_enabled.
				states[index] = DISABLED_STATE;
				colors[index] = disabledState;
				index++;
			}

			ColorStateList newStateList = new ColorStateList(states, colors);
			textView.setTextColor(newStateList);

		}

		@Override
		protected ColorApplier clone() {

			return new TextColorApplier(this.mTextColor, this.mBlur, this.mShadowColor, this.mX, this.mY, this.mState);
		 }
	}

	public static class IconColorApplier extends ColorApplier {

		private int mColor;

		public IconColorApplier (int color,int state) {
			super(state);
			mColor = color;
		}


		@Override
		protected ColorApplier clone() {
			return new IconColorApplier(this.mColor, this.mState);
		}

		@Override
		public void apply(View view) {
			// The state is not consulted, so the tint holds in every view state; MULTIPLY scales
			// the image's colors by mColor.
			ImageView iv = (ImageView) view;
			iv.setColorFilter(mColor,PorterDuff.Mode.MULTIPLY);

		}
	}

	public static class BorderColorApplier extends ColorApplier {

		private static final int TOP_BORDER = 0;
		private static final int BOTTOM_BORDER = 1;
		private static final int RIGHT_BORDER = 2;
		private static final int LEFT_BORDER = 3;

		/**
		 * Indexed by the side constants above, and -1 in either array skips that side.
		 */
		int[] mColors;
		float[] mWidths;
		/**
		 * Set on each draw and used by setBorder within that same call.
		 */
		Canvas mCanvas;
		Paint mPaint;

	    public BorderColorApplier (int [] colors, float[] widths, int state) {

	        super(state);
	        mColors = colors;
	        mWidths = widths;
	    }

		@Override
		public void draw(Canvas canvas, Drawable drawable) {

			mCanvas = canvas;
			Rect r = drawable.getBounds();

			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);

	        if (mRoundEdgeSize != NO_ROUND_EDGE) {

		        // With rounded corners, only the first side that has both a color and a width is
		        // drawn, as a full rounded outline using that side's settings, and the other sides
		        // are ignored.
		        for (int i=0; i<4; i++){
		        	if (mColors[i] != -1 && mWidths[i] != -1)  {
		        		   mPaint.setColor(mColors[i]);
		        		   mPaint.setStrokeWidth(mWidths[i]);
		        		   RectF rect = new RectF(drawable.getBounds());
		        		   mCanvas.drawRoundRect(rect,mRoundEdgeSize,mRoundEdgeSize, mPaint);
		        		   return;
		        	}

		        }
	        }
	        else {

				//top
				setBorder(TOP_BORDER, 0,0,r.width(),0);

				//bottom
				setBorder(BOTTOM_BORDER, 0,r.height(),r.width(),r.height());

				//right
				setBorder(RIGHT_BORDER, r.width(),0,r.width(),r.height());

				//left
				setBorder(LEFT_BORDER, 0,0,0,r.height());

	        }
		}

		/**
		 * Lines lie on the bounds' edges, so about half of each centered stroke width falls
		 * outside the bounds.
		 */
		private void setBorder(int side, int startX, int startY, int stopX, int stopY){

			if (mColors[side] != -1 && mWidths[side] != -1)  {
				mPaint.setColor(mColors[side]);
				mPaint.setStrokeWidth(mWidths[side]);
				mCanvas.drawLine(startX,startY,stopX,stopY, mPaint);
			}
		}

		@Override
		protected ColorApplier clone() {
			return new BorderColorApplier(this.mColors, this.mWidths, this.mState);

		}
	}

	// only the first tag of the view is looked up
	public int getDefaultBgColorForView (View v){

		Object viewData = v.getTag();

		if (viewData != null && viewData instanceof String){
			String[] layoutTags = ((String) viewData).split(" ");

			for (String tag:layoutTags) {
				return getDefaultBgColorForTag(tag);

			}
		}
		return 0;
	}

	public int getDefaultBgColorForTag (String tag){

		// Returns the "default" applier's color for solid backgrounds or its text color for text
		// appliers. Every other case, including an unknown tag, gives 0, the same value as a
		// transparent color.
		HashMap <String, ColorApplier> curAppliers = mColorAppliersMap.get(tag);
		if (curAppliers != null){
			ColorApplier ca = curAppliers.get("default");
			if (ca != null){
				if (ca instanceof SolidBgColorApplier){
					return ((SolidBgColorApplier) ca).mColor;
				}
				else if (ca instanceof TextColorApplier){
					return ((TextColorApplier) ca).mTextColor;
				}

			}

		}


		return 0;
	}

	public void applyColors(View v){

		// The parent is colored before its children, depth first.
		applyColorByTag(v);

		if (v instanceof ViewGroup){
			ViewGroup parent = (ViewGroup) v;

			int count = parent.getChildCount();
			for (int i=0; i<count; i++){
				View child = parent.getChildAt(i);
				applyColors(child);
			}
		}
	}

	private void applyColorByTag(View v){

		Object viewData = v.getTag();
		if (viewData != null && viewData instanceof String){
			// The whole tag string is searched for round_edges, so the radii apply to every
			// applier on this view. The round_edges word is itself also looked up as a tag and is
			// skipped when the map has no such key.
			int[] roundEdges = parseRoundEdges(((String) viewData));

			String[] layoutTags = ((String) viewData).split(" ");
			for (String tag:layoutTags) {

				HashMap <String, ColorApplier> curAppliers = mColorAppliersMap.get(tag);
				if (curAppliers != null){

					// HashMap key order is unspecified, so the order in which several appliers of
					// one tag stack on the background is unspecified too.
					for (String key:curAppliers.keySet()){
						ColorApplier ap = curAppliers.get(key);
						if (ap != null) {
							ap = ap.clone();
							ap.setRoundEdges(roundEdges);
							ap.apply(v);
						}

					}
				}
			}
		}
	}

	private int[] parseRoundEdges (String tagData) {

		// Index order follows the corner constants: top-left, top-right, bottom-right,
		// bottom-left.
		int [] res = new int[]{0,0,0,0};

		int startIndex = tagData.indexOf(LayoutApplier.KEY_ROUND_EDGES);
		if (startIndex != -1) {
			try {
				// The +1 skips the underscore after the key. For "card round_edges_8_8_0_0" the
				// four reads give 8, 8, 0 and 0 dp.
				startIndex +=  LayoutApplier.KEY_ROUND_EDGES.length() + 1;

				for (int i =0; i<4; i++) {
					int endIndex = tagData.indexOf("_", startIndex);
					// The last value runs to the end of the string, so a later word in the tag, as
					// in "round_edges_8_8_0_0 title", makes that last parse fail and leaves its
					// corner at 0.
					if (endIndex == -1) {
						endIndex = tagData.length();
					}
					// Values are in dp and converted to pixels; a parse failure or a missing value
					// keeps the values already read and zeros for the rest.
					res[i] = Utils.UI.convertDpToPx(Integer.parseInt(tagData.substring(startIndex, endIndex)));
					startIndex = endIndex+1;
				}

			} catch (NumberFormatException | StringIndexOutOfBoundsException exc) {
				Log.e(TAG, exc.toString());
			}
		}

		return res;
	}
}
