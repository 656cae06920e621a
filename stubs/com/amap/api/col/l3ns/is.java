// Stand-in for an internal of the AMap SDK that ga and gb call (it is not served in the navi
// package): inflates a layout.
package com.amap.api.col.l3ns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class is {
    public static View a(Context context, int layoutId, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutId, root);
    }
}
