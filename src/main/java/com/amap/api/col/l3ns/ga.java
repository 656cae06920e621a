package com.amap.api.col.l3ns;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviRouteGuideGroup;
import com.amap.api.navi.model.AMapNaviRouteGuideSegment;

import java.util.List;

public final class ga extends BaseExpandableListAdapter {
    private Context b;
    private List<AMapNaviRouteGuideGroup> a;
    private int[] c;

    /**
     * Sixteen entries, so icon types 0 to 15 index it directly; a() sends larger types to entry 9.
     */
    public ga(Context context, List<AMapNaviRouteGuideGroup> routeGrougList) {
        this.c = new int[]{com.amap.api.navi.R.drawable.amap_navi_action0, com.amap.api.navi.R.drawable.amap_navi_action0, com.amap.api.navi.R.drawable.amap_navi_action2, com.amap.api.navi.R.drawable.amap_navi_action3, com.amap.api.navi.R.drawable.amap_navi_action4, com.amap.api.navi.R.drawable.amap_navi_action5, com.amap.api.navi.R.drawable.amap_navi_action6, com.amap.api.navi.R.drawable.amap_navi_action7, com.amap.api.navi.R.drawable.amap_navi_action8, com.amap.api.navi.R.drawable.amap_navi_action9, com.amap.api.navi.R.drawable.amap_navi_action10, com.amap.api.navi.R.drawable.amap_navi_action11, com.amap.api.navi.R.drawable.amap_navi_action12, com.amap.api.navi.R.drawable.amap_navi_action13, com.amap.api.navi.R.drawable.amap_navi_action14, com.amap.api.navi.R.drawable.amap_navi_action9};
        this.b = context;
        this.a = routeGrougList;
    }

    /**
     * Ids are plain positions, so they change when the list changes; hasStableIds() reports false
     * to match.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public final int getChildrenCount(int groupPosition) {
        // Assumes every group in the list is non-null and has a segment list; getGroupView alone
        // checks for a null group.
        return ((AMapNaviRouteGuideGroup) this.a.get(groupPosition)).getSegments().size();
    }

    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    public final int getGroupCount() {
        return this.a.size();
    }

    public final boolean hasStableIds() {
        return false;
    }

    /**
     * A recycled row keeps its b holder in the tag. Each branch below sets the visibility of every
     * view it uses, so nothing shown for the previous group stays visible.
     */
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        b holder;
        try {
            if (convertView == null) {
                convertView = is.a(this.b, com.amap.api.navi.R.layout.amap_navi_lbs_naviguide_item_group, null);
                holder = new b();
                holder.a = (ImageView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_iv_groupIcon);
                holder.b = (TextView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_tv_before);
                holder.c = (TextView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_tv_groupName);
                holder.d = (TextView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_tv_after);
                holder.e = (TextView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_tv_groupDetail);
                holder.f = (ImageView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_iv_action);
                holder.g = convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_line);
                convertView.setTag(holder);
            } else {
                holder = (b) convertView.getTag();
            }
            AMapNaviRouteGuideGroup group = (AMapNaviRouteGuideGroup) this.a.get(groupPosition);
            if (group != null) {
                int groupIconType = group.getGroupIconType();
                // The icon goes through a(), so an out-of-range type gives a fallback icon rather
                // than an array error.
                holder.a.setBackgroundResource(a(groupIconType));
                holder.c.setText(group.getGroupName());
                // -1 and -2 are the start and end rows. They show a label before the name in place
                // of the distance detail and the expand arrow.
                if (groupIconType == -1 || groupIconType == -2) {
                    // 8 is View.GONE and 0 is View.VISIBLE.
                    holder.e.setVisibility(8);
                    holder.f.setVisibility(8);
                    holder.b.setVisibility(0);
                    if (groupIconType == -1) {
                        holder.b.setText(this.b.getResources().getString(com.amap.api.navi.R.string.amap_navi_poi_input_type_start));
                        holder.d.setVisibility(0);
                        holder.d.setText(this.b.getResources().getString(com.amap.api.navi.R.string.amap_navi_guide_from));
                    } else {
                        // The end row has no trailing text, so the view a recycled start row left
                        // visible is hidden here.
                        holder.d.setVisibility(8);
                        holder.b.setText(this.b.getResources().getString(com.amap.api.navi.R.string.amap_navi_guide_end));
                    }
                } else {
                    holder.b.setVisibility(8);
                    holder.d.setVisibility(8);
                    holder.e.setVisibility(0);
                    // Detail is the formatted length, then a light count only when it is above
                    // zero. With a count of 3 it reads as the length, a space, then "红绿灯3个".
                    StringBuilder builder = new StringBuilder();
                    builder.append(iq.a(group.getGroupLen())).append(" ");
                    if (group.getTrafficLightsCount() > 0) {
                        builder.append("红绿灯").append(group.getTrafficLightsCount()).append("个");
                    }
                    holder.e.setText(builder.toString());
                    holder.f.setVisibility(0);
                    // The divider under a group shows only while it is collapsed. When expanded,
                    // the child rows supply the divider instead, on the last child.
                    if (isExpanded) {
                        holder.f.setBackgroundResource(com.amap.api.navi.R.drawable.amap_navi_up);
                        holder.g.setVisibility(8);
                    } else {
                        holder.f.setBackgroundResource(com.amap.api.navi.R.drawable.amap_navi_down);
                        holder.g.setVisibility(0);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return convertView;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            a holder;
            if (convertView == null) {
                convertView = is.a(this.b, com.amap.api.navi.R.layout.amap_navi_lbs_naviguide_item_child, null);
                holder = new a();
                holder.a = (ImageView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_iv_childIcon);
                holder.b = (TextView) convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_tv_childDetail);
                holder.c = convertView.findViewById(com.amap.api.navi.R.id.navi_sdk_line);
                convertView.setTag(holder);
            } else {
                holder = (a) convertView.getTag();
            }
            // A null segment leaves the icon and text from the recycled row, but the divider below
            // is still set.
            AMapNaviRouteGuideSegment segment = (AMapNaviRouteGuideSegment) ((AMapNaviRouteGuideGroup) this.a.get(groupPosition)).getSegments().get(childPosition);
            if (segment != null) {
                holder.a.setBackgroundResource(a(segment.getStepIconType()));
                holder.b.setText(segment.getDescription());
            }
            // Only the last child of a group shows its divider, closing off the expanded block.
            if (isLastChild) {
                holder.c.setVisibility(0);
            } else {
                holder.c.setVisibility(8);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return convertView;
    }

    public final Object getChild(int groupPosition, int childPosition) {
        return ((AMapNaviRouteGuideGroup) this.a.get(groupPosition)).getSegments().get(childPosition);
    }

    public final Object getGroup(int groupPosition) {
        return this.a.get(groupPosition);
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display only, so children never react to selection.
        return false;
    }

    // Maps an icon type to its resource; -1 marks the start and -2 the end of the route.
    private int a(int iconType) {
        // Used as-is for negative types other than -1 and -2.
        int icon = com.amap.api.navi.R.drawable.amap_navi_action0;
        try {
            // Types above 15 would pass the end of c, so they all share entry 9.
            if (iconType > 15) {
                icon = this.c[9];
            } else if (iconType >= 0) {
                icon = this.c[iconType];
            } else if (iconType == -1) {
                icon = com.amap.api.navi.R.drawable.amap_navi_action_start;
            } else if (iconType == -2) {
                icon = com.amap.api.navi.R.drawable.amap_navi_action_end;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    static final class b {
        ImageView a;
        TextView b;
        TextView c;
        TextView d;
        TextView e;
        ImageView f;
        View g;

        private b() {
        }
    }

    static final class a {
        ImageView a;
        TextView b;
        View c;

        private a() {
        }
    }
}
