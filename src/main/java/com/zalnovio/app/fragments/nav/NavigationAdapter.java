/*
 * Turns page entries into navigation rows, each with an icon and an optional label. Row views are
 * reused through a holder stored as a keyed tag. The placement value picks both the icon URL and
 * the icon size through Utils.UI.
 */
package com.zalnovio.app.fragments.nav;

import android.content.Context;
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

public class NavigationAdapter extends ArrayAdapter<BasePageData> {
    private int mPlacement;
    /**
     * Layout inflated for each new row; it is also the key under which the holder is tagged.
     */
    private int mLyaoutResourceId;

    public NavigationAdapter(Context context, int resource,
                             int textViewResourceId, List<BasePageData> objects, int placement) {
        super(context, resource, textViewResourceId, objects);
        mPlacement = placement;
        mLyaoutResourceId = resource;
    }

    private static class NavItemHolder {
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
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.list_item_img);
            holder.tvText = (TextView) convertView.findViewById(R.id.list_item_text);
            // setTag with a key needs a resource id, and the layout id serves as one. Colors are
            // applied only when a row is first inflated.
            convertView.setTag(mLyaoutResourceId, holder);
            LayoutApplier.getInstance().applyColors(convertView);
        } else {
            // A recycled row already carries its holder under the same key, so no lookups are
            // repeated.
            holder = (NavItemHolder) convertView.getTag(mLyaoutResourceId);
        }

        BasePageData pageData = getItem(position);

        // The icon is set on every bind because a recycled row may last have shown another page.
        new AQuery(holder.ivIcon).id(holder.ivIcon).image(Utils.UI.getIconUrl(mPlacement, pageData.getIcon()));
        Utils.UI.setIconSize(holder.ivIcon, mPlacement);

        // A blank label hides the text. VISIBLE is set again in the other branch because a
        // recycled row may still be hidden.
        if (Utils.Strings.isBlankString(pageData.getLabel())) {
            holder.tvText.setVisibility(View.GONE);
        } else {
            holder.tvText.setText(pageData.getLabel());
            holder.tvText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
