/*
 * Robolectric tests of two list adapters in this package. Each test builds model objects with the
 * small factory helpers and hosts the adapter in a real ExpandableListView or ListView inside a
 * plain Activity. It forces rows with populateItems, then checks each row's texts, view visibility
 * and the resource id each icon drawable came from.
 */
package com.amap.api.col.l3ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.R;
import com.amap.api.navi.model.AMapNaviRouteGuideGroup;
import com.amap.api.navi.model.AMapNaviRouteGuideSegment;
import com.amap.api.navi.model.search.Tip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaviAdaptersTest {
    /**
     * A fresh plain Activity for every test, since JUnit creates a new instance for each test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Length is in metres, as the row texts show: 1500 becomes 1.5公里 and 999 stays 999米.
     */
    private static AMapNaviRouteGuideGroup group(int iconType, String name, int length, int lights, AMapNaviRouteGuideSegment... segments) {
        AMapNaviRouteGuideGroup group = new AMapNaviRouteGuideGroup();
        group.setGroupIconType(iconType);
        group.setGroupName(name);
        group.setGroupLen(length);
        group.setTrafficLightsCount(lights);
        group.setSegments(new ArrayList<>(Arrays.asList(segments)));
        return group;
    }

    private static AMapNaviRouteGuideSegment segment(int iconType, String description) {
        AMapNaviRouteGuideSegment segment = new AMapNaviRouteGuideSegment();
        segment.setStepIconType(iconType);
        segment.setDescription(description);
        return segment;
    }

    private static Tip tip(String name, String typeCode, String district, String address) {
        Tip tip = new Tip();
        tip.setName(name);
        tip.setTypeCode(typeCode);
        tip.setDistrict(district);
        tip.setAddress(address);
        return tip;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric records which resource a drawable was loaded from, so icons are compared by id
     * rather than by pixels.
     */
    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void routeGuideRowsShowStartEndGroupsAndSteps() {
        ExpandableListView list = new ExpandableListView(activity);
        activity.setContentView(list);
        // The -1 and -2 groups at the two ends are the ones the test expects as the 起点 and 终点
        // rows.
        list.setAdapter(new ga(activity, Arrays.asList(
                group(-1, "我的位置", 0, 0),
                group(2, "深南大道", 1500, 3, segment(3, "直行500米"), segment(20, "右转进入科技路")),
                group(30, "科技路", 999, 0, segment(1, "左转")),
                group(5, "高新路", 2000, 0),
                group(-2, "猪场", 0, 0))));
        // With only group 1 expanded, the children are: start, group 1, its two steps, the 科技路
        // group, the 高新路 group and the end, at indexes 0 to 6.
        list.expandGroup(1);
        // Lays out the rows so that getChildAt can reach them.
        shadowOf(list).populateItems();

        View start = list.getChildAt(0);
        assertEquals("起点", text(start, R.id.navi_sdk_tv_before));
        assertEquals("我的位置", text(start, R.id.navi_sdk_tv_groupName));
        assertEquals("出发", text(start, R.id.navi_sdk_tv_after));
        assertTrue(!shown(start, R.id.navi_sdk_tv_groupDetail) && !shown(start, R.id.navi_sdk_iv_action));
        assertEquals(R.drawable.amap_navi_action_start, resourceOf(start.findViewById(R.id.navi_sdk_iv_groupIcon).getBackground()));

        View expanded = list.getChildAt(1);
        // 1500 m gives 1.5公里, and the three lights add 红绿灯3个 after a space.
        assertEquals("1.5公里 红绿灯3个", text(expanded, R.id.navi_sdk_tv_groupDetail));
        assertEquals(R.drawable.amap_navi_action2, resourceOf(expanded.findViewById(R.id.navi_sdk_iv_groupIcon).getBackground()));
        // An expanded group shows the up arrow and hides its bottom line.
        assertEquals(R.drawable.amap_navi_up, resourceOf(expanded.findViewById(R.id.navi_sdk_iv_action).getBackground()));
        assertTrue(!shown(expanded, R.id.navi_sdk_line) && !shown(expanded, R.id.navi_sdk_tv_before));

        View firstStep = list.getChildAt(2);
        View lastStep = list.getChildAt(3);
        assertEquals("直行500米", text(firstStep, R.id.navi_sdk_tv_childDetail));
        assertEquals(R.drawable.amap_navi_action3, resourceOf(firstStep.findViewById(R.id.navi_sdk_iv_childIcon).getBackground()));
        // Step icon 3 gives action3, while step icon 20 and group icon 30 both give action9.
        assertEquals(R.drawable.amap_navi_action9, resourceOf(lastStep.findViewById(R.id.navi_sdk_iv_childIcon).getBackground()));
        // Inside an expanded group, only the last step shows the separator line.
        assertTrue(!shown(firstStep, R.id.navi_sdk_line) && shown(lastStep, R.id.navi_sdk_line));

        View collapsed = list.getChildAt(4);
        // Under 1000 m the length stays in 米, and with no lights the text ends in a bare space.
        assertEquals("999米 ", text(collapsed, R.id.navi_sdk_tv_groupDetail));
        assertEquals(R.drawable.amap_navi_action9, resourceOf(collapsed.findViewById(R.id.navi_sdk_iv_groupIcon).getBackground()));
        assertEquals(R.drawable.amap_navi_down, resourceOf(collapsed.findViewById(R.id.navi_sdk_iv_action).getBackground()));
        assertTrue(shown(collapsed, R.id.navi_sdk_line));
        // 2000 m gives 2公里 with no decimal part.
        assertEquals("2公里 ", text(list.getChildAt(5), R.id.navi_sdk_tv_groupDetail));

        View end = list.getChildAt(6);
        assertEquals("终点", text(end, R.id.navi_sdk_tv_before));
        // The end row hides the after-text that the start row fills with 出发.
        assertTrue(!shown(end, R.id.navi_sdk_tv_after));
        assertEquals(R.drawable.amap_navi_action_end, resourceOf(end.findViewById(R.id.navi_sdk_iv_groupIcon).getBackground()));
    }

    @Test
    public void searchTipRowsHighlightTheKeywordAndShowStopsAndPlaces() {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        gb adapter = new gb(activity);
        // The string is passed before the tip list; it is the text highlighted in the first row's
        // name.
        adapter.a("猪场");
        adapter.a(Arrays.asList(
                tip("光明猪场", "", "光明区", "猪场路1号"),
                tip("猪场站", "150700|150701", "南山区", ""),
                tip("科技园", "150500", "南山区", "地铁2号线"),
                tip("饲料厂", "170300", "南山区", "科技路8号"),
                tip("猪场", "", "", "")));
        list.setAdapter(adapter);
        shadowOf(list).populateItems();

        View place = list.getChildAt(0);
        Spanned name = (Spanned) ((TextView) place.findViewById(R.id.navi_sdk_name)).getText();
        ForegroundColorSpan highlight = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        // In 光明猪场 the span covers characters 2 to 4, exactly 猪场.
        assertEquals(2, name.getSpanStart(highlight));
        assertEquals(4, name.getSpanEnd(highlight));
        assertEquals("猪场路1号", text(place, R.id.navi_sdk_adress));
        // A tip with an empty type code shows its address alone, without 光明区, and gets the search
        // icon.
        assertEquals(R.drawable.amap_navi_icon_search, resourceOf(((ImageView) place.findViewById(R.id.navi_sdk_image)).getDrawable()));

        View bus = list.getChildAt(1);
        // Type code 150700|150701 gets the bus icon and shows 南山区, since its address is empty.
        assertEquals("南山区", text(bus, R.id.navi_sdk_adress));
        assertEquals(R.drawable.default_search_homepage_history_bus, resourceOf(((ImageView) bus.findViewById(R.id.navi_sdk_image)).getDrawable()));
        View subway = list.getChildAt(2);
        // Type code 150500 gets the subway icon and shows the address as given.
        assertEquals("地铁2号线", text(subway, R.id.navi_sdk_adress));
        assertEquals(R.drawable.default_search_homepage_history_subway, resourceOf(((ImageView) subway.findViewById(R.id.navi_sdk_image)).getDrawable()));
        View other = list.getChildAt(3);
        // Type code 170300 gets the search icon and shows the district followed by the address.
        assertEquals("南山区科技路8号", text(other, R.id.navi_sdk_adress));
        assertEquals(R.drawable.amap_navi_icon_search, resourceOf(((ImageView) other.findViewById(R.id.navi_sdk_image)).getDrawable()));
        // Reuses the first row as convertView. The last tip has an empty district and address, so
        // the recycled row must end with an empty address, not the old one.
        assertEquals("", text(adapter.getView(4, place, list), R.id.navi_sdk_adress));
    }
}
