/*
 * Runs the app's activity through setup and advances the main looper one second. It then prints
 * the WebEngine log and an indented tree of the visible views. print walks the view tree depth
 * first and prints each image, each text view and each view with an app resource id. Other
 * containers are passed through, so their children print at the same indent.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches ConduitFragAct under Robolectric, lets the web-engine
 * stand-in bring the app up (-Dwebengine.app=FILE), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Activity activity = Robolectric.buildActivity(ConduitFragAct.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("web engine: " + www.WebEngine.sLog);
		System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the app's own resource ids, are looked up by name;
		// other ids, such as framework ones, print with no name.
		String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views that get no line of their own do not deepen the indent, so their children line up
		// with them.
		if (view instanceof ImageView || view instanceof TextView || !name.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text + (view.isSelected() ? " [selected]" : ""));
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
