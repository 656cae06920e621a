/*
 * Feeds an expandable route-guide list in which each group is an AMapNaviRouteGuideGroup and each
 * of its children is one of that group's segments. Group rows show an icon and a name, plus either
 * start or end labels (icon types -1 and -2) or a length and traffic-light summary with an expand
 * arrow. Child rows show a step icon and a description. Both view methods reuse recycled rows
 * through holders kept in view tags, and both take their icons from getActionIcon. Positions index
 * straight into the list passed to the constructor.
 */
package com.amap.api.col.l3ns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.R;
import com.amap.api.navi.model.AMapNaviRouteGuideGroup;
import com.amap.api.navi.model.AMapNaviRouteGuideSegment;

import java.util.List;

public final class ga extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The count methods read this list without a null check, so it must not be null once the
     * adapter is attached to a list.
     */
    private List<AMapNaviRouteGuideGroup> groups;
    private int[] actionIcons;

    /**
     * Sixteen entries, so icon types 0 to 15 index it directly; getActionIcon() sends larger types
     * to entry 9.
     */
    public ga(Context context, List<AMapNaviRouteGuideGroup> routeGuideGroups) {
        // Entries 0 and 1 both hold action0, and entry 15 repeats action9, so type 1 shows the
        // same icon as type 0, and type 15 the same as type 9.
        this.actionIcons = new int[]{R.drawable.amap_navi_action0, R.drawable.amap_navi_action0, R.drawable.amap_navi_action2, R.drawable.amap_navi_action3, R.drawable.amap_navi_action4, R.drawable.amap_navi_action5, R.drawable.amap_navi_action6, R.drawable.amap_navi_action7, R.drawable.amap_navi_action8, R.drawable.amap_navi_action9, R.drawable.amap_navi_action10, R.drawable.amap_navi_action11, R.drawable.amap_navi_action12, R.drawable.amap_navi_action13, R.drawable.amap_navi_action14, R.drawable.amap_navi_action9};
        this.context = context;
        this.groups = routeGuideGroups;
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public final int getChildrenCount(int groupPosition) {
        // A group whose segment list is null makes this throw, since nothing here catches it.
        return this.groups.get(groupPosition).getSegments().size();
    }

    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public final int getGroupCount() {
        return this.groups.size();
    }

    /**
     * Ids are positions, so they shift whenever the list changes and cannot be stable.
     */
    public final boolean hasStableIds() {
        return false;
    }

    /**
     * A recycled row keeps its GroupHolder in the tag. Each branch below sets the visibility of every
     * view it uses, so nothing shown for the previous group stays visible.
     */
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.amap_navi_lbs_naviguide_item_group, null);
                holder = new GroupHolder();
                holder.groupIcon = convertView.findViewById(R.id.navi_sdk_iv_groupIcon);
                holder.before = convertView.findViewById(R.id.navi_sdk_tv_before);
                holder.groupName = convertView.findViewById(R.id.navi_sdk_tv_groupName);
                holder.after = convertView.findViewById(R.id.navi_sdk_tv_after);
                holder.groupDetail = convertView.findViewById(R.id.navi_sdk_tv_groupDetail);
                holder.action = convertView.findViewById(R.id.navi_sdk_iv_action);
                holder.line = convertView.findViewById(R.id.navi_sdk_line);
                // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            AMapNaviRouteGuideGroup group = this.groups.get(groupPosition);
            if (group != null) {
                int groupIconType = group.getGroupIconType();
                // The icon goes through getActionIcon(), so an out-of-range type gives a fallback
                // icon rather than an array error.
                holder.groupIcon.setBackgroundResource(getActionIcon(groupIconType));
                holder.groupName.setText(group.getGroupName());
                // Start and end groups show no detail or arrow; -1 puts the start label before the
                // name and the from label after it, while -2 shows only the end label before it.
                if (groupIconType == -1 || groupIconType == -2) {
                    holder.groupDetail.setVisibility(View.GONE);
                    holder.action.setVisibility(View.GONE);
                    holder.before.setVisibility(View.VISIBLE);
                    if (groupIconType == -1) {
                        holder.before.setText(this.context.getResources().getString(R.string.amap_navi_poi_input_type_start));
                        holder.after.setVisibility(View.VISIBLE);
                        holder.after.setText(this.context.getResources().getString(R.string.amap_navi_guide_from));
                    } else {
                        holder.after.setVisibility(View.GONE);
                        holder.before.setText(this.context.getResources().getString(R.string.amap_navi_guide_end));
                    }
                } else {
                    holder.before.setVisibility(View.GONE);
                    holder.after.setVisibility(View.GONE);
                    holder.groupDetail.setVisibility(View.VISIBLE);
                    StringBuilder builder = new StringBuilder();
                    // The detail is iq.a of the group length plus a space, followed by the light
                    // count when it is above zero; for example, 3 lights append 红绿灯3个, and 0
                    // lights leave just the length and the space.
                    builder.append(iq.a(group.getGroupLen())).append(" ");
                    if (group.getTrafficLightsCount() > 0) {
                        builder.append("红绿灯").append(group.getTrafficLightsCount()).append("个");
                    }
                    holder.groupDetail.setText(builder.toString());
                    holder.action.setVisibility(View.VISIBLE);
                    // The divider is hidden while the group is expanded, because the last child
                    // row then draws it; this way exactly one divider ends each group.
                    if (isExpanded) {
                        holder.action.setBackgroundResource(R.drawable.amap_navi_up);
                        holder.line.setVisibility(View.GONE);
                    } else {
                        holder.action.setBackgroundResource(R.drawable.amap_navi_down);
                        holder.line.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure is only printed, and the row is returned as far as it was bound.
            t.printStackTrace();
        }
        return convertView;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            ChildHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.amap_navi_lbs_naviguide_item_child, null);
                holder = new ChildHolder();
                holder.childIcon = convertView.findViewById(R.id.navi_sdk_iv_childIcon);
                holder.childDetail = convertView.findViewById(R.id.navi_sdk_tv_childDetail);
                holder.line = convertView.findViewById(R.id.navi_sdk_line);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // Bad positions or a null segment list throw here and end up in the catch below.
            AMapNaviRouteGuideSegment segment = this.groups.get(groupPosition).getSegments().get(childPosition);
            if (segment != null) {
                holder.childIcon.setBackgroundResource(getActionIcon(segment.getStepIconType()));
                holder.childDetail.setText(segment.getDescription());
            }
            // Only the last child draws the divider, matching the hidden group divider when
            // expanded.
            if (isLastChild) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return convertView;
    }

    public final Object getChild(int groupPosition, int childPosition) {
        // Unlike the view methods, this has no try block, so out-of-range positions propagate to
        // the caller.
        return this.groups.get(groupPosition).getSegments().get(childPosition);
    }

    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Segments cannot be selected.
        return false;
    }

    // Maps an icon type to its resource; -1 marks the start and -2 the end of the route.
    private int getActionIcon(int iconType) {
        // This default also covers types below -2, such as -3, and any exception.
        int icon = R.drawable.amap_navi_action0;
        try {
            // Types above 15 would pass the end of actionIcons, so they all share entry 9.
            if (iconType > 15) {
                icon = this.actionIcons[9];
            } else if (iconType >= 0) {
                icon = this.actionIcons[iconType];
            } else if (iconType == -1) {
                icon = R.drawable.amap_navi_action_start;
            } else if (iconType == -2) {
                icon = R.drawable.amap_navi_action_end;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Caches the views of one group row so a recycled row can be rebound.
     */
    static final class GroupHolder {
        ImageView groupIcon;
        TextView before;
        TextView groupName;
        TextView after;
        TextView groupDetail;
        ImageView action;
        View line;

        private GroupHolder() {
        }
    }

    /**
     * Caches the views of one child row.
     */
    static final class ChildHolder {
        ImageView childIcon;
        TextView childDetail;
        View line;

        private ChildHolder() {
        }
    }
}
