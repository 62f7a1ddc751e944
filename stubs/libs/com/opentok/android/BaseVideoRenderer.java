// Stand-in for OpenTok (not served here): a renderer with a plain View and its style settings (no video).
package com.opentok.android;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    final Map<String, String> styles = new HashMap<>();

    public void setStyle(String key, String value) {
        styles.put(key, value);
    }

    public abstract View getView();

    static BaseVideoRenderer plain(Context context) {
        View view = new View(context);
        return new BaseVideoRenderer() {
            @Override
            public View getView() {
                return view;
            }
        };
    }
}
