// Stand-in for OpenTok (not served here): subscribes to a stream; its view is a plain View.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {
    private final BaseVideoRenderer renderer;
    private final Stream stream;

    SubscriberKit(Context context, Stream stream) {
        renderer = BaseVideoRenderer.plain(context);
        this.stream = stream;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public View getView() {
        return renderer.getView();
    }

    public Stream getStream() {
        return stream;
    }
}
