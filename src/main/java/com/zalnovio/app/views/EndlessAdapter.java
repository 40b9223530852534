package com.zalnovio.app.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
	private final ListAdapter mWrapped;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this(context, wrapped, pendingResource, true);
	}

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keepOnAppending) {
		mWrapped = wrapped;
	}

	protected abstract boolean cacheInBackground() throws Exception;

	protected abstract void appendCachedData();

	public void stopAppending() {
	}

	public void restartAppending() {
	}

	@Override
	public int getCount() {
		return mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mWrapped.getView(position, convertView, parent);
	}
}
