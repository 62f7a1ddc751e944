// Stand-in for OpenTok (not served here): a published stream (no media).
package com.opentok.android;

import java.util.UUID;

public class Stream {
    private final String streamId = UUID.randomUUID().toString();
    final Session session;

    Stream(Session session) {
        this.session = session;
    }

    public String getStreamId() {
        return streamId;
    }
}
