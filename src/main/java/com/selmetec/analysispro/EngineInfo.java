/*
 * Holds one engine's display name, file name and three int flags as a serializable record, built
 * with its values given in field order.
 */
package com.selmetec.analysispro;

import java.io.Serializable;

/**
 * Store the engine properties to be used application-wide
 */
public class EngineInfo implements Serializable{
    private static final long serialVersionUID = 1L;

    public String displayName;
    public String fileName;
    /**
     * Only the value 1 makes setActiveEngines list the engine as active; hideEngine writes 0 here
     * before saving the list.
     */
    public int isActive;
    public int isUserEngine;
    public int isDownloaded;

    public EngineInfo(String dn, String fn, int ia, int iue, int id){
        displayName = dn;
        fileName = fn;
        isActive = ia;
        isUserEngine = iue;
        isDownloaded = id;
    }

    @Override
    public String toString() {
        return "EngineInfo [engineDisplayName=" + displayName
                + ", engineFileName=" + fileName
                + ", isActive=" + isActive
                + ", isUserEngine=" + isUserEngine
                + ", isDownloaded=" + isDownloaded
                + "]";

    }
}
