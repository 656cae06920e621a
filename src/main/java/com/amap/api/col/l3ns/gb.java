/*
 * Binds search tips to list rows, showing each tip's name with the current keyword colored and an
 * icon and address line chosen from its type code. The tips list and the keyword are set
 * separately through the two a overloads, and neither setter calls notifyDataSetChanged. A null
 * list shows as empty. Errors while binding a row are printed, and the row is returned as it
 * stands.
 */
package com.amap.api.col.l3ns;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.R;
import com.amap.api.navi.model.search.Tip;

import java.util.List;

public final class gb extends BaseAdapter {
    private Context context;
    /**
     * When this is null or empty, no highlighting is applied.
     */
    private String keyword;
    private List<Tip> tips;

    static final class ViewHolder {
        TextView address;
        ImageView icon;
        TextView name;

        private ViewHolder() {
        }
    }

    public gb(Context context) {
        this.context = context;
    }

    /**
     * The list is stored as given; null is allowed and makes getCount return 0.
     */
    public final void a(List<Tip> tips) {
        this.tips = tips;
    }

    public final void a(String keyword) {
        this.keyword = keyword;
    }

    public final Object getItem(int position) {
        return getTip(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getCount() {
        return this.tips != null ? this.tips.size() : 0;
    }

    private Tip getTip(int position) {
        if (this.tips != null) {
            // Positions outside the list throw here.
            return this.tips.get(position);
        }
        return null;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        try {
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.amap_navi_lbs_search_result_item, null);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.navi_sdk_image);
                holder.name = view.findViewById(R.id.navi_sdk_name);
                holder.address = view.findViewById(R.id.navi_sdk_adress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Tip tip = getTip(position);
            if (tip == null) {
                // A null tip leaves the recycled row showing whatever it held before.
                return view;
            }
            String addressStr = tip.getAddress();
            String districtStr = tip.getDistrict();
            String typeCode = tip.getTypeCode();
            int index = -1;
            if (!TextUtils.isEmpty(this.keyword)) {
                // This is a case-sensitive search for the first match only; for name "Central
                // Station" and keyword "Station", index is 8 and the span covers 8 to 15.
                index = tip.getName().indexOf(this.keyword);
            }
            if (index >= 0) {
                SpannableString ss = new SpannableString(tip.getName());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4B8CF1")), index, this.keyword.length() + index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.name.setText(ss);
            } else {
                holder.name.setText(tip.getName());
            }
            // Resets the icon and the address on every bind, so a recycled row does not keep a bus
            // or subway icon or another tip's address.
            holder.icon.setImageResource(R.drawable.amap_navi_icon_search);
            holder.address.setText("");
            if (!TextUtils.isEmpty(typeCode)) {
                // Only the first of several '|'-separated codes counts, so "150700|150500" gives
                // 150700. A non-numeric code throws and is caught, which leaves the defaults reset
                // above.
                int type = Integer.parseInt(typeCode.split("\\|")[0]);
                // Bus (1507xx) and subway (15050x) station type codes
                if ((type >= 150700 && type <= 150703) || type == 150500 || type == 150501) {
                    // For these stations the address is preferred over the district, and only
                    // 150700 and 150500 change the icon; the other codes keep the search icon.
                    if (!TextUtils.isEmpty(addressStr)) {
                        holder.address.setText(addressStr);
                    } else if (!TextUtils.isEmpty(districtStr)) {
                        holder.address.setText(districtStr);
                    }
                    if (type == 150700) {
                        holder.icon.setImageResource(R.drawable.default_search_homepage_history_bus);
                    } else if (type == 150500) {
                        holder.icon.setImageResource(R.drawable.default_search_homepage_history_subway);
                    }
                } else {
                    StringBuilder builder = new StringBuilder();
                    if (TextUtils.isEmpty(districtStr)) {
                        districtStr = "";
                    }
                    // District and address are joined with no separator; for example, district "A"
                    // and address "B" give "AB", and if both are empty the text is "".
                    holder.address.setText(builder.append(districtStr).append(TextUtils.isEmpty(addressStr) ? "" : addressStr).toString());
                }
            } else if (!TextUtils.isEmpty(addressStr)) {
                // With no type code, the row shows the address, or else the district, or else
                // stays empty.
                holder.address.setText(addressStr);
            } else if (!TextUtils.isEmpty(districtStr)) {
                holder.address.setText(districtStr);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return view;
    }
}
