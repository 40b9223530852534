/*
 * Tests LayoutParser, LayoutApplier and LocalizationManager. The parser turns a colours JSON into
 * ColorApplier maps, and the applier sets those colours on views by their tags. The localization
 * tests cover parameter filling and number formatting. The xhdpi qualifier sets a density of 2,
 * which the expected pixel sizes depend on. parse puts its map into the LayoutApplier singleton,
 * so the applyColors and getDefaultBgColorForTag calls that follow use it.
 */
package com.zalnovio.app.layout;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.*;

import com.zalnovio.app.*;
import com.zalnovio.app.layout.LayoutApplier.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RulesTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private static final int ENABLED = android.R.attr.state_enabled;

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s.replace('\'', '"'));
	}

	/**
	 * Calls Utils.init before parsing, then installs the parsed map in the applier and returns it.
	 */
	private HashMap<String, HashMap<String, ColorApplier>> parse(String colors) throws Exception {
		Utils.init(mContext);
		HashMap<String, HashMap<String, ColorApplier>> map = LayoutParser.getInstance().parse(json(colors));
		LayoutApplier.getInstance().setColorAppliersMap(map);
		return map;
	}

	/**
	 * Each map key is clr_ followed by the group and entry names; the shape entry 'x' produces no
	 * key. Colours with and without '#' are both read, and ff0000 gets full alpha. States map as
	 * follows: default to enabled, selected to selected, clicked to pressed, disabled to
	 * state_empty. Clicked here is a gradient applier.
	 */
	@Test
	public void layoutParserReadsEachTypeStateAndSize() throws Exception {
		HashMap<String, HashMap<String, ColorApplier>> map = parse("{'a':{'bg':{'type':'background','data':{"
				+ "'default':{'type':'solid','color':'ff0000'},'selected':{'type':'solid','color':'#00ff00'},'disabled':{'type':'solid','color':'0000ff'},"
				+ "'clicked':{'type':'gradient','orientation':'radial','color':[{'color':'000000','location':0}]}}},"
				+ "'b':{'type':'border','data':{'default':{'top':{'color':'ff0000','width':'3px'},'left':{'color':'ff0000','width':'5'},'right':{'color':'ff0000','width':'1px'}}}},"
				+ "'t':{'type':'text','data':{'default':{'color':'00ff00'}}},'i':{'type':'icon','data':{'default':{'color':'00ff00'}}},"
				+ "'x':{'type':'shape','data':{}}}}");
		assertEquals("[clr_a_b, clr_a_bg, clr_a_i, clr_a_t]", new TreeSet<String>(map.keySet()).toString());
		HashMap<String, ColorApplier> bg = map.get("clr_a_bg");
		assertEquals(0xffff0000, LayoutApplier.getInstance().getDefaultBgColorForTag("clr_a_bg"));
		assertEquals(ENABLED, bg.get("default").mState);
		assertEquals(android.R.attr.state_selected, bg.get("selected").mState);
		assertEquals(android.R.attr.state_pressed, bg.get("clicked").mState);
		assertEquals(android.R.attr.state_empty, bg.get("disabled").mState);
		assertTrue(bg.get("clicked") instanceof GradientBgColorApplier);
		BorderColorApplier border = (BorderColorApplier) map.get("clr_a_b").get("default");
		// -1 stands for a side with no usable size; a fractional value such as 1.5px also gives
		// -1.
		assertArrayEquals(new float[] {3, -1, 2, 10}, border.mWidths, 0);
		assertEquals(-1, LayoutParser.getInstance().parsePixelSize("1.5px"), 0);
	}

	/**
	 * A tag is split into space-separated tokens: clr_v picks the applier and round_edges_4_0_0_0
	 * rounds one corner; clr_none matches nothing and is skipped. On a 10×10 background the shape
	 * is drawn as one rounded rect with radius 8 (4 × density 2). Three squares, top-right,
	 * bottom-right and bottom-left, are then drawn over it, so only the top-left corner stays
	 * round. Text colours follow the enabled, selected and disabled states.
	 */
	@Test
	public void layoutApplierColoursTaggedViewsWithRoundEdgesAndTextStates() throws Exception {
		parse("{'v':{'type':'background','data':{'default':{'type':'solid','color':'ff0000'}}},"
				+ "'p':{'type':'background','data':{'clicked':{'type':'solid','color':'ff0000'}}},"
				+ "'t':{'type':'text','data':{'default':{'color':'0000ff'},'selected':{'color':'00ff00'},'disabled':{'color':'ff0000'}}}}");
		LinearLayout root = new LinearLayout(mContext);
		View v = new View(mContext);
		v.setTag("clr_v round_edges_4_0_0_0");
		TextView t = new TextView(mContext);
		t.setTag("clr_none clr_t");
		View pressedOnly = new View(mContext);
		pressedOnly.setBackgroundColor(Color.WHITE); // a layout's own background is replaced
		pressedOnly.setTag("clr_p");
		root.addView(v);
		root.addView(t);
		root.addView(pressedOnly);
		LayoutApplier.getInstance().applyColors(root);
		pressedOnly.getBackground().draw(new Canvas()); // not pressed: nothing to draw
		final List<String> drawn = new ArrayList<String>();
		Drawable bg = v.getBackground();
		bg.setBounds(0, 0, 10, 10);
		bg.setState(new int[] {ENABLED});
		bg.draw(new Canvas() {
			public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
				drawn.add("round " + rx);
			}

			public void drawRect(Rect r, Paint p) {
				drawn.add(r.toShortString());
			}
		});
		assertEquals(Arrays.asList("round 8.0", "[5,0][10,5]", "[5,5][10,10]", "[0,5][5,10]"), drawn);
		assertEquals(0xff0000ff, t.getTextColors().getColorForState(new int[] {ENABLED}, 0));
		assertEquals(0xff00ff00, t.getTextColors().getColorForState(new int[] {ENABLED, android.R.attr.state_selected}, 0));
		t.setEnabled(false);
		assertEquals(0xffff0000, t.getCurrentTextColor());
	}

	/**
	 * The clicked state has only a shadow and no colour, so a pressed row keeps the default
	 * 0d47a1, which reads back as 0xff0d47a1.
	 */
	@Test
	public void pressedRowWithNoClickedColourKeepsTheDefaultColour() throws Exception {
		parse("{'list':{'text':{'type':'text','data':{'default':{'color':'0d47a1'},'selected':{'color':'c2185b'},"
				+ "'disabled':{'color':'9e9e9e'},'clicked':{'shadow':{'color':'000000','x':'1','y':'1','blur':'1'}}}}}}");
		TextView row = new TextView(mContext);
		row.setTag("clr_list_text");
		LayoutApplier.getInstance().applyColors(row);
		row.setPressed(true);
		assertEquals(0xff0d47a1, row.getCurrentTextColor());
	}

	/**
	 * Every {n} is replaced, and the replacement's $ and backslash come out as literal text. An
	 * unknown key gives "". With '.' as the grouping mark and ',' as the decimal mark, 1234567.5
	 * formats as 1.234.567,5 and 1234 as 1.234, with no decimals.
	 */
	@Test
	public void localizationFillsParametersAndFormatsNumbers() throws Exception {
		LocalizationManager lm = LocalizationManager.getInstance();
		lm.setLocalizationData(json("{'isRtl':true,'stringsDictionary':{'_decimalSymbol':',','_digitGroupingSymbol':'.','hi':'Hi {n}, {n}!'}}"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("n", "Ann");
		assertEquals("Hi Ann, Ann!", lm.getTranslatedString("hi", params));
		params.put("n", "$1 \\");
		assertEquals("Hi $1 \\, $1 \\!", lm.getTranslatedString("hi", params));
		assertEquals("", lm.getTranslatedString("none", params));
		assertEquals("1.234.567,5", lm.formatNumber(1234567.5f));
		assertEquals("1.234", lm.formatNumber(1234));
		assertTrue(lm.isRtl());
	}
}
