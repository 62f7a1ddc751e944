/*
 * Describes one CometD channel as a value object. The constructor checks its arguments and builds
 * the channel path once; equals, hashCode and toString then work from the stored fields. The path
 * joins the router's base path with an optional channel name and either a page or an id, never
 * both.
 */
package com.dorvolio.live.client.connection.cometd;

import com.dorvolio.live.client.ClientConstants;
import com.dorvolio.live.client.cometd.ChannelType;
import com.dorvolio.live.client.connection.ConnectionMessage;

import java.util.Map;

public class ChannelDefinition implements ConnectionMessage, ClientConstants {
    private final ChannelType router;
    private final String channelName;
    private String path;
    private final Integer page;
    private final String id;
    private final String label;
    private Map<String, Object> extensionData;


    /**
     * Rejects a null router, and rejects a page given together with an id; channelName, label and
     * extensionData may all be null. The path is built last, after every field it reads has been
     * set.
     */
    public ChannelDefinition(final ChannelType router, final String channelName, final Integer page, final String id,
                             final String label, final Map<String, Object> extensionData)
            throws NullPointerException, IllegalArgumentException {

        if (router == null) {
            throw new NullPointerException("Channel Definition must not be null");
        }
        if (page != null && id != null) {
            throw new IllegalArgumentException("At least one of page and id must be null");
        }
        this.router = router;
        this.channelName = channelName;
        this.page = page;
        this.id = id;
        this.label = label;
        this.extensionData = extensionData;

        buildPath();
    }


    /**
     * Example: if router.getPath() returns /x/, channelName is game, page is 2 and id is null, the
     * path is /x/game/~2; with id 7 and no page it is /x/game/7. Null parts add nothing.
     */
    private void buildPath() {
        path = router.getPath()
                + (channelName == null ? "" : channelName)
                + (page != null ? "/~" + page : "")
                + (id != null ? "/" + id : "");
    }

    public String getPath() {
        return this.path;
    }

    public Map<String, Object> getExtensionData() {
        return extensionData;
    }


    /**
     * Compares router by identity and the other fields with null-aware equals. The path is left
     * out because it derives from these fields, while label, which the path ignores, takes part.
     */
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        final ChannelDefinition that = (ChannelDefinition) obj;
        return !(label != null ? !label.equals(that.label) : that.label != null) && router == that.router &&
                !(id != null ? !id.equals(that.id) : that.id != null) &&
                !(page != null ? !page.equals(that.page) : that.page != null) &&
                !(channelName != null ? !channelName.equals(that.channelName) : that.channelName != null) &&
                !(extensionData != null ? !extensionData.equals(that.extensionData) : that.extensionData != null);
    }

    /**
     * Mixes the same fields as equals in the usual 31-multiplier scheme, with null counting as
     * zero, so equal definitions hash alike. router needs no null check because the constructor
     * rejects null.
     */
    public int hashCode() {
        int result = router.hashCode();
        result = 31 * result + (channelName != null ? channelName.hashCode() : 0);
        result = 31 * result + (page != null ? page.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (extensionData != null ? extensionData.hashCode() : 0);
        return result;
    }

    /**
     * Returns the prebuilt path, so a definition prints as its channel path.
     */
    public String toString() {
        return path;
    }

}
