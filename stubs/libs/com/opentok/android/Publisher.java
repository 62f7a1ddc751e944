// Stand-in for OpenTok (not served here): the camera publisher (no camera).
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {
    private boolean frontCamera = true;

    Publisher(Context context) {
        super(context);
    }

    /**
     * Only flips a flag here; no camera is switched.
     */
    public void cycleCamera() {
        frontCamera = !frontCamera;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Publisher build() {
            return new Publisher(context);
        }
    }
}
