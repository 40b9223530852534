package com.zalnovio.app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and, while appending is on, adds a pending row after its items. When the
 * list shows that row, cacheInBackground runs off the UI thread; then, on the UI thread,
 * appendCachedData adds what it got and the list is told. Appending stops when
 * cacheInBackground throws or returns false.
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private final ListAdapter mWrapped;
	private final Context mContext;
	private final int mPendingResource;
	/**
	 * Bound to the main looper, so onAppended always runs on the UI thread, whichever thread
	 * builds the adapter.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private View mPendingView;
	private boolean mKeepOnAppending;
	/**
	 * The list may ask for the pending row many times while a fetch runs; this flag lets only one
	 * fetch start.
	 */
	private boolean mIsAppending;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this(context, wrapped, pendingResource, true);
	}

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keepOnAppending) {
		mWrapped = wrapped;
		mContext = context;
		mPendingResource = pendingResource;
		mKeepOnAppending = keepOnAppending;
	}

	/** Gets more items; true when still more may follow. Runs off the UI thread. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds the items that cacheInBackground got. Runs on the UI thread. */
	protected abstract void appendCachedData();

	public void stopAppending() {
		setKeepOnAppending(false);
	}

	public void restartAppending() {
		setKeepOnAppending(true);
	}

	private void setKeepOnAppending(boolean keepOnAppending) {
		if (mKeepOnAppending != keepOnAppending) {
			mKeepOnAppending = keepOnAppending;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The one extra row is the pending row. It is counted only while appending is on.
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	/** Empty while the wrapped adapter is, so that the list's empty view shows instead of a pending row. */
	@Override
	public boolean isEmpty() {
		return mWrapped.isEmpty();
	}

	@Override
	public Object getItem(int position) {
		return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the pending row's id equals the wrapped adapter's count.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row gets IGNORE_ITEM_VIEW_TYPE so the list never recycles it into a wrapped
		// item, or a wrapped item into it.
		return position < mWrapped.getCount() ? mWrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the pending row is never enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < mWrapped.getCount() && mWrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mWrapped.getCount()) {
			return mWrapped.getView(position, convertView, parent);
		}
		// Inflated once and handed back on every call until the fetch ends.
		if (mPendingView == null) {
			mPendingView = LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
		}
		if (!mIsAppending) {
			mIsAppending = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Boolean more;
					try {
						more = cacheInBackground();
					} catch (Exception e) {
						// Null marks a failure, which is different from false ("no more"). Either
						// way, appending stops.
						more = null;
					}
					final Boolean result = more;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onAppended(result);
						}
					});
				}
			}).start();
		}
		return mPendingView;
	}

	/** result is null when cacheInBackground failed: nothing is appended. */
	private void onAppended(Boolean result) {
		mIsAppending = false;
		// Dropped so that the next pending row is inflated fresh.
		mPendingView = null;
		if (result != null) {
			appendCachedData();
		}
		// Set directly rather than through setKeepOnAppending, because the data changed either way
		// and the list must always be told.
		mKeepOnAppending = result != null && result;
		notifyDataSetChanged();
	}
}
