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

import java.util.LinkedList;

/** EndlessAdapter: the pending row fetches off the UI thread and appends, and stops on false or failure. */
@RunWith(RobolectricTestRunner.class)
public class EndlessAdapterTest {
	private final ArrayAdapter<String> mItems = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0);
	private final LinkedList<Object> mAnswers = new LinkedList<Object>(); // per fetch: true, false, or an Exception
	private final Thread mUiThread = Thread.currentThread();

	private final EndlessAdapter mAdapter = new EndlessAdapter(RuntimeEnvironment.getApplication(), mItems, R.layout.list_footer_loading_indicator) {
		@Override
		protected boolean cacheInBackground() throws Exception {
			assertNotSame(mUiThread, Thread.currentThread());
			// Keeps the fetch running while reachEnd checks that nothing has been appended yet.
			Thread.sleep(50);
			// peek, not poll: an answer is consumed only when it is appended, so a failure appends
			// nothing.
			if (mAnswers.peek() instanceof Exception) {
				throw (Exception) mAnswers.peek();
			}
			return (Boolean) mAnswers.peek();
		}

		@Override
		protected void appendCachedData() {
			mItems.add(String.valueOf(mAnswers.poll()));
		}
	};

	/** Shows the pending row, as the list does at its end, and lets the fetch finish. */
	private void reachEnd() throws Exception {
		// The last position is the pending row; drawing it starts the fetch.
		mAdapter.getView(mAdapter.getCount() - 1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals(mItems.getCount() + 1, mAdapter.getCount()); // not appended meanwhile
		// 300 ms outlasts the 50 ms fetch; idling then runs the append posted to the UI thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appendsWhileMoreFollow() throws Exception {
		mAnswers.add(true);
		mAnswers.add(false);
		reachEnd();
		assertEquals(2, mAdapter.getCount()); // "true" and the pending row
		reachEnd();
		assertEquals(2, mAdapter.getCount()); // "true", "false": no pending row
		assertEquals("false", mAdapter.getItem(1));
	}

	@Test
	public void stopsOnFailureWithoutAppending() throws Exception {
		mAnswers.add(new Exception("timeout"));
		reachEnd();
		// No item and no pending row are left after the failure.
		assertEquals(0, mAdapter.getCount());
	}
}
