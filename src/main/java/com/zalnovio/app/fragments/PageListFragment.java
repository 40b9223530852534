/*
 * Shows one tab's list of items for a page, with endless loading, a retry view and a header
 * refresh button, all driven by a shared BaseListData. onCreate takes that data from the
 * activity's page controller. The fragment registers as its listener in onViewCreated and
 * unregisters in onDestroy. To load more, the adapter's cacheInBackground starts getNextItems on a
 * new thread and blocks on mLock. onDataChanged releases the lock for next-items answers, then on
 * the UI thread refreshes the adapter, stops or restarts appending by EOF, and shows the retry
 * view for failed loads. The refresh button is added on resume or unhide and removed on hide or
 * detach.
 */
package com.zalnovio.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.BaseCmsPageController;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.views.EndlessAdapter;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public abstract class PageListFragment extends ListFragment implements DataObserver{
	
	/**
	 * Milliseconds cacheInBackground waits on mLock; after that it checks the item count whether
	 * or not an answer came.
	 */
	protected final static int GET_NEXT_ITEMS_TIME_OUT = 10000;
	
	protected int mPageIndex;
	protected ListView mList;
	protected EndlessAdapter mAdapter;
	protected BaseListData mPageListData;
	/**
	 * Starts with zero permits, so cacheInBackground blocks until onDataChanged releases it for a
	 * next-items answer or the timeout passes.
	 */
	protected final Semaphore mLock = new Semaphore(0);
	/**
	 * Filled by createLayoutsMap with layout keys mapped to ids; setLayoutId looks mPageLayout up
	 * here.
	 */
	protected HashMap<Integer, Integer> mLayouts;
	protected int mPageLayoutId;
	protected int mPageLayout;
	/**
	 * Fallback key used when mPageLayout has no entry; setLayoutId expects mLayouts to hold this
	 * key.
	 */
	protected int mDefaultLayout = 0;
    RelativeLayout mEmptyContainer;
    protected boolean mIsRtl;
    protected int mTabIndex = 0; 

	@Override
	@SuppressLint("UseSparseArrays")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsRtl = AppData.getInstance().getAppLayout().getMeta().isRtl();
		mLayouts = new HashMap<Integer, Integer>();
		// Must be set before getPageData runs below, since that method looks up the controller by
		// mPageIndex.
		mPageIndex = getArguments().getInt(BasePageController.KEY_PAGE_INDEX);
		mTabIndex  = getArguments().getInt(BasePageController.KEY_TAB_INDEX);
		// Fetches the data only when a subclass has not already supplied it.
		if(mPageListData == null){
            mPageListData = getPageData() ;
		} 
	}
	
	/**
	 * Order matters: setLayoutId reads the map that createLayoutsMap fills. For example, if
	 * mPageLayout is 3 and the map has no key 3, mPageLayout becomes mDefaultLayout (0) and the id
	 * is mLayouts.get(0).
	 */
	protected void parseLayouts() {
		createLayoutsMap();
		setLayoutId();
	}
	
	private void setLayoutId() {
		if (mLayouts.containsKey(mPageLayout)) {
			mPageLayoutId = mLayouts.get(mPageLayout);
		} else {
			// mPageLayout is reset as well, so later reads of the key match the id that was
			// chosen.
			mPageLayout = mDefaultLayout;
			mPageLayoutId = mLayouts.get(mDefaultLayout);
		}
		
	}
	
	abstract protected void createLayoutsMap();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Pairs with removeListener in onDestroy; from here on, data answers reach onDataChanged.
        mPageListData.addListener(this);
		
	}

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment claims the header's refresh button; a hidden one claims it later
        // in onHiddenChanged.
        if (!isHidden()) {
            ConduitFragAct fragAct = (ConduitFragAct) getActivity();
            fragAct.getHeaderFrag().addRefreshButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // refreshPageTab runs off the UI thread, and its result comes back through
                    // onDataChanged.
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... voids) {
                            PagesManager.getInstance().refreshPageTab(mPageListData.getCallbackContext(), mPageListData);
                            return null;
                        }
                    }.execute();
                }
            });
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must supply the android.R.id.list and android.R.id.empty views that
		// ListFragment and showRetryFrag use.
		View root = inflater.inflate(R.layout.page_list_view, container,false);
        mEmptyContainer = (RelativeLayout) root.findViewById(android.R.id.empty);
        this.mList = (ListView) root.findViewById(android.R.id.list);
        // Stamps the shared data with the current time each time the view is built.
        mPageListData.setLastViewed(System.currentTimeMillis());
        return root;
	}

	/**
	 * Items are added to mPageListData by the next-items request itself, so appendCachedData has
	 * nothing to copy.
	 */
	protected class ListPageAdapter extends EndlessAdapter {

		public ListPageAdapter(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);
		}
		
		public ListPageAdapter(Context context, ListAdapter wrapped, int pendingResource, boolean keeaOnPending) {
			super(context, wrapped, pendingResource, keeaOnPending);
			
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			boolean result = false;
			if(!mPageListData.isEOF()){
				// Snapshot taken before the request, so the result can be judged by whether the
				// list grew.
				int numberOfItemsBefore = mPageListData.getItems().size();
				new Thread(new Runnable() {
					@Override
					public void run() {
						PagesManager.getInstance().getNextItems(mPageListData.getCallbackContext(), mPageListData);
					}
				}).start();

				try {
					// The return value is not used; a release and a timeout both fall through to
					// the count check.
					mLock.tryAcquire(GET_NEXT_ITEMS_TIME_OUT, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				
				// An unchanged count covers both a timeout and an answer that added nothing.
				if (numberOfItemsBefore == mPageListData.getItems().size()) {
					throw new Exception();
				} else if(!mPageListData.isEOF()){
					result = true;
				}
			}

			return result;
			
		}
		
		protected void appendCachedData() {
		}
	}


	@Override
	public void onDestroy() {
        mPageListData.removeListener(this);
		super.onDestroy();
	}

	protected BaseListData getPageData(){
        int  tabIndex = getArguments().getInt(BasePageController.KEY_TAB_INDEX);
        BaseCmsPageController controller = (BaseCmsPageController) ((ConduitFragAct)getActivity()).getController(mPageIndex);
        return (BaseListData)controller.getTabData(tabIndex);
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        BaseCmsPageController controller = (BaseCmsPageController) ((ConduitFragAct)getActivity()).getController(mPageIndex);

        controller.onItemClicked(getActivity(), position, true);
    }

    @Override
    public void onDataChanged(final int resultType, final int requestType) {
        if (requestType == PagesManager.REQUEST_NEXT_ITEMS) {
            // Only next-items answers release a permit; other request types leave mLock as it is.
            mLock.release();
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();
                // At EOF the pending row stops; otherwise appending restarts, so loading can go on
                // after a failed attempt.
                if (mPageListData.isEOF()) {
                    mAdapter.stopAppending();
                } else {
                    mAdapter.restartAppending();
                }
                // show the retry view when a refresh-type request failed
                if (resultType != ItemData.RESULT_SUCCESS && (requestType == PagesManager.REQUEST_INITIAL_DATA || requestType == 15
                        || requestType == PagesManager.REQUEST_REFRESH || requestType == PagesManager.REQUEST_NEXT_ITEMS && mAdapter.getCount() == 0)) {
                	showRetryFrag() ;
                }
            }
        });
    }

    private void showRetryFrag() {
        // Cleared first because inflate below attaches into the container; without this, repeated
        // failures would stack copies.
        mEmptyContainer.removeAllViews() ;
	   	 // With a parent given, inflate attaches the layout and returns the parent, so reloadList
	   	 // is mEmptyContainer itself.
	   	 View reloadList = getActivity().getLayoutInflater().inflate(R.layout.reload_list, mEmptyContainer);
	   	 AQuery reloadListAq = new AQuery(getActivity(), reloadList);
	   	 reloadListAq.id(R.id.reload_title).text(LocalizationManager.getInstance().getTranslatedString("ErrorHandleTitle", null)); 
	   	
	   	 reloadListAq.id(R.id.reload_subTitle).text(LocalizationManager.getInstance().getTranslatedString("ErrorHandleSubTitle", null)); 
	   	 reloadListAq.id(R.id.reload_btn).
	   	 	text(LocalizationManager.getInstance().getTranslatedString("ErrorHandleReloadButtonTitle", null)).
            clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				      // Swaps the retry view for a progress bar until the refresh answer arrives
				      // through onDataChanged.
				      mEmptyContainer.removeAllViews() ;
				      getActivity().getLayoutInflater().inflate(R.layout.empty_progress_bar, mEmptyContainer);
			            new AsyncTask<Void, Void, Void>() {
			              protected Void doInBackground(Void... voids) {
			                  PagesManager.getInstance().refreshPageTab(mPageListData.getCallbackContext(), mPageListData);
			                  return null;
			              }
			          }.execute();	
				}
		   }) ;
	   	 	
	   	 // Colors are applied to the whole container, which now holds the retry layout.
	   	 LayoutApplier.getInstance().applyColors(reloadList);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // If there is no header fragment, visibility changes leave the button untouched.
        HeaderFragment headerFrag = ((ConduitFragAct) getActivity()).getHeaderFrag();
        if (headerFrag != null) {
            if (hidden) {
                headerFrag.removeRefreshButton();
            } else {
                // Same refresh action as onResume, for a fragment that becomes visible after it
                // has resumed.
                headerFrag.addRefreshButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AsyncTask<Void, Void, Void>(){
                            protected Void doInBackground(Void... voids) {
                                PagesManager.getInstance().refreshPageTab(mPageListData.getCallbackContext(), mPageListData);
                                return null;
                            }
                        }.execute();
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the button this fragment may have added, so the header does not keep a click
        // handler bound to a detached fragment.
        HeaderFragment headerFrag = ((ConduitFragAct) getActivity()).getHeaderFrag();
        if (headerFrag != null) {
            headerFrag.removeRefreshButton();
        }
    }
}
