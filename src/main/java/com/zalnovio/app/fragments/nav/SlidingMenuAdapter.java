/*
 * Builds sliding-menu rows the same way as a plain navigation adapter: icon and optional label,
 * rows reused through a holder tagged under the layout id, icons sized by placement. In addition,
 * each row's background view is colored from a fixed set of four that repeats by position.
 */
package com.zalnovio.app.fragments.nav;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.layout.LayoutApplier;

import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<BasePageData> {
    private int mPlacement;
    private int mLyaoutResourceId;

    public SlidingMenuAdapter(Context context, int resource,
                              int textViewResourceId, List<BasePageData> objects, int placement) {
        super(context, resource, textViewResourceId, objects);
        mPlacement = placement;
        mLyaoutResourceId = resource;
    }

    private static class NavItemHolder {
        /**
         * Background view tinted per row; the layout must contain sliding_menu_item_bg.
         */
        private View bgView;
        private ImageView ivIcon;
        private TextView tvText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NavItemHolder holder;

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(mLyaoutResourceId, null);

            holder = new NavItemHolder();
            holder.bgView = convertView.findViewById(R.id.sliding_menu_item_bg);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.list_item_img);
            holder.tvText = (TextView) convertView.findViewById(R.id.list_item_text);
            // The layout id doubles as the tag key, a valid resource id for setTag. Colors from
            // LayoutApplier are applied once per new row.
            convertView.setTag(mLyaoutResourceId, holder);
            LayoutApplier.getInstance().applyColors(convertView);
        } else {
            holder = (NavItemHolder) convertView.getTag(mLyaoutResourceId);
        }

        BasePageData pageData = getItem(position);

        // The icon is set on every bind, since a recycled row may carry another page's icon.
        new AQuery(holder.ivIcon).id(holder.ivIcon).image(Utils.UI.getIconUrl(mPlacement, pageData.getIcon()));
        Utils.UI.setIconSize(holder.ivIcon, mPlacement);

        // Blank labels hide the text. VISIBLE is set again for rows that were hidden before being
        // recycled.
        if (Utils.Strings.isBlankString(pageData.getLabel())) {
            holder.tvText.setVisibility(View.GONE);
        } else {
            holder.tvText.setText(pageData.getLabel());
            holder.tvText.setVisibility(View.VISIBLE);
        }

        String color = null;
        // The position modulo 4 picks one of four colors, so they cycle down the list. Example:
        // position 6 gives 6%4=2, the third color. Positions are non-negative, so a color is
        // always chosen.
        switch (position%4) {
            case 0:
                color = "#2485ab";
                break;
            case 1:
                color = "#f47c26";
                break;
            case 2:
                color = "#00b3dc";
                break;
            case 3:
                color = "#f05634";
                break;
        }
        // Set on every bind, because a recycled row's background belongs to its old position.
        holder.bgView.setBackgroundColor(Color.parseColor(color));

        return convertView;
    }
}
