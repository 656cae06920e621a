// Stand-in for an internal of the AMap SDK that ga calls (it is not served in the navi package):
// a distance in metres as the route guide shows it, "N米" below a kilometre, else kilometres to
// one decimal ("N公里" when whole, "N.N公里" otherwise).
package com.amap.api.col.l3ns;

public class iq {
    public static String a(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        long tenths = Math.round(metres / 100.0);
        return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10) + "公里";
    }
}
