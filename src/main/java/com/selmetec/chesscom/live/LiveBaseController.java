/*
 * Holds the LiveSessionManager given at construction for subclasses to use.
 */
package com.selmetec.chesscom.live;

public abstract class LiveBaseController {

    protected LiveSessionManager liveClient;

    public LiveBaseController(LiveSessionManager manager){
        this.liveClient = manager;
    }
}
