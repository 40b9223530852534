package com.zalnovio.app.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.zalnovio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** EndlessAdapter: the pending row fetches off the UI thread, appends, and stops on false or failure. */
@RunWith(RobolectricTestRunner.class)
public class EndlessAdapterTest {
	private final ArrayAdapter<String> mItems = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new ArrayList<String>(Arrays.asList("a")));
	private final List<Object> mAnswers = new ArrayList<Object>(); // per fetch: a Boolean, or an Exception to throw
	private final List<String> mAppended = new ArrayList<String>();

	private final EndlessAdapter mAdapter = new EndlessAdapter(RuntimeEnvironment.getApplication(), mItems, R.layout.list_footer_loading_indicator) {
		private Thread mUiThread = Thread.currentThread();

		@Override
		protected boolean cacheInBackground() throws Exception {
			assertNotSame(mUiThread, Thread.currentThread());
			Object answer = mAnswers.remove(0);
			if (answer instanceof Exception) {
				throw (Exception) answer;
			}
			mAppended.add("more");
			return (Boolean) answer;
		}

		@Override
		protected void appendCachedData() {
			for (String s : mAppended) {
				mItems.add(s);
			}
			mAppended.clear();
		}
	};

	/** Shows the pending row, as the list does at its end, and waits for the fetch. */
	private void reachEnd() throws Exception {
		mAdapter.getView(mAdapter.getCount() - 1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		for (int i = 0; i < 100 && mItems.getCount() + 1 == mAdapter.getCount() && !mAnswers.isEmpty(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appendsWhileMoreFollowThenStops() throws Exception {
		mAnswers.addAll(Arrays.asList(true, false));
		assertEquals(2, mAdapter.getCount());
		assertNull(mAdapter.getItem(1));
		reachEnd();
		assertEquals(3, mAdapter.getCount()); // a, more and the pending row
		reachEnd();
		assertEquals(3, mAdapter.getCount()); // a, more, more: no pending row
		assertEquals("more", mAdapter.getItem(2));
		mAdapter.restartAppending();
		assertEquals(4, mAdapter.getCount());
	}

	@Test
	public void stopsOnFailureWithoutAppending() throws Exception {
		mAnswers.add(new Exception("timeout"));
		reachEnd();
		assertEquals(1, mAdapter.getCount());
		assertEquals(1, mItems.getCount());
	}
}
