/*
 * Builds a horizontal tab bar with one tab per page from AppData, reversed in right-to-left
 * layouts, and reports taps to the activity as page indices through NavigationListener. Building
 * the view also reports page 0 as clicked. selectPage highlights one tab, converting the page
 * index to a child index for right-to-left layouts. mLastSelectedPage is static, so it is shared
 * by all instances. For right-to-left layouts, onActivityCreated scrolls the bar to its right end.
 */
package com.zalnovio.app.fragments.nav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.List;

public class TabsFragment extends Fragment {

    private static final int TAB_HEIGHT_DP = 64;

    private LinearLayout mTabsContainer;
    private HorizontalScrollView mRoot;
    /**
     * Static, so it outlives a recreated fragment; -1 means no tab has been marked yet.
     */
    private static int mLastSelectedPage = -1;

    private AQuery mAQuery;
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View tabView) {
            // Maps the child position back to a page index. Example: with 5 tabs in a
            // right-to-left layout, tapping child 1 reports page 3.
            int i = AppData.getInstance().getAppLayout().getMeta().isRtl() ?
                    mTabsContainer.getChildCount() - 1 - mTabsContainer.indexOfChild(tabView):
                    mTabsContainer.indexOfChild(tabView);
            ((NavigationListener) getActivity()).onPageClicked(i);
        }
    };

    private View createTabItem(View tabView, BasePageData item) {
        TextView labelTextView = (TextView) tabView.findViewById(R.id.tabsText);
        labelTextView.setText(item.getLabel());
        // An empty label hides the text; getLabel must not return null here.
        labelTextView.setVisibility(item.getLabel().length() == 0 ? View.GONE : View.VISIBLE);

        View icon = tabView.findViewById(R.id.tabsIcon);
        mAQuery.id(icon).image(Utils.UI.getIconUrl(Utils.TAB_PLACEMENT, item.getIcon()));
        Utils.UI.setIconSize(icon, Utils.TAB_PLACEMENT);
        return tabView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = (HorizontalScrollView) inflater.inflate(R.layout.tabs_layout, container, false);
        mAQuery = new AQuery(getActivity(), mRoot);
        mTabsContainer = (LinearLayout) mRoot.findViewById(R.id.tabs_container);

        float scale = mTabsContainer.getContext().getResources().getDisplayMetrics().density;
        // Converts dp to px, rounded to nearest. Example: density 1.5 gives 64*1.5+0.5=96.5, cast
        // to 96.
        int tabHeightPx = (int) (TAB_HEIGHT_DP * scale + 0.5f);
        // Weight 1 on every tab shares the bar's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                tabHeightPx, 1);
        boolean isRtl = AppData.getInstance().getAppLayout().getMeta().isRtl();
        List<BasePageData> pages = AppData.getInstance().getPages();
        for(int i=0; i<pages.size(); i++) {
            // Right-to-left layouts add pages in reverse, so page 0 ends up as the last child.
            BasePageData item = pages.get(isRtl ? pages.size() - 1 - i : i);
            View tabView = inflater.inflate(R.layout.tab_view_item, mTabsContainer, false);
            View itemView = createTabItem(tabView, item);
            itemView.setOnClickListener(mTabClickListener);
            mTabsContainer.addView(itemView,params);
        }

        ((NavigationListener) getActivity()).onPageClicked(0);
        LayoutApplier.getInstance().applyColors(mRoot);
        return mRoot;
    }

    public void selectPage(int selectedPageIndex) {
        // The activity decides whether the page can be selected; if not, the current highlight
        // stays.
        if (((ConduitFragAct) getActivity()).isSelectable(selectedPageIndex)) {
            if (AppData.getInstance().getAppLayout().getMeta().isRtl()) {
                // Same mirroring as the click listener, turning a page index into a child index.
                selectedPageIndex = mTabsContainer.getChildCount() - 1 - selectedPageIndex;
            }
            if (mLastSelectedPage != selectedPageIndex) {

                // -1 means no earlier tab needs to be cleared.
                if (mLastSelectedPage != -1) {
                    mTabsContainer.getChildAt(mLastSelectedPage).setSelected(false);
                }
                mLastSelectedPage = selectedPageIndex;
            }
            // Set on every call, even when the index is unchanged.
            mTabsContainer.getChildAt(selectedPageIndex).setSelected(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AppData.getInstance().getAppLayout().getMeta().isRtl()){
            // Posted so the scroll runs after layout, once the bar's width is known.
            mRoot.post(new Runnable() {
                @Override
                public void run() {
                    mRoot.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

}
