/*
 * Holds one live-server connection setup: a name, a urls string and the set of enabled server
 * features. All three are set by the constructor, and there are no setters.
 */
package com.selmetec.chesscom.live;

import com.dorvolio.live.common.ServerFeature;

import java.util.Set;

public class ConnectionSettings {
    private String name;
    private String urls;
    private Set<ServerFeature> enabledFeatures;

    public ConnectionSettings(String name, String urls, Set<ServerFeature> enabledFeatures) {
        this.name = name;
        this.urls = urls;
        this.enabledFeatures = enabledFeatures;
    }

    public String getName() {
        return name;
    }

    public Set<ServerFeature> getEnabledFeatures() {
        return enabledFeatures;
    }

    public String getUrls() {
        return urls;
    }

    @Override
    public String toString() {
        // The name is left out of this text.
        return getClass().getSimpleName() + "{" +
                "urls=" + urls +
                ", enabledFeatures=" + enabledFeatures +
                '}';
    }
}
