package com.dorvolio.live.client.chessgroup.cometd;

import com.dorvolio.live.client.chessgroup.ChessGroup;
import com.dorvolio.live.client.cometd.handlers.MessageParsers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * CometD chess group message parser.
 */
public class CometDChessGroupMapper extends MessageParsers {

    /**
     * Builds a group from a decoded message map. The id must arrive as a Long and each text field
     * as a String, or the cast throws. Absent keys leave fields null, except member count, which
     * accepts any Number and becomes 0 when absent, and moderators, which become an empty list.
     */
    public static ChessGroup fromMap(Object object) {
        Map map = (Map) object;

        Long id = (Long) map.get("id");
        String name = (String) map.get("name");
        String ownerUsername = (String) map.get("ownerusername");
        String countryCode = (String) map.get("country");
        String location = (String) map.get("location");
        String description = (String) map.get("description");
        String url = (String) map.get("url");
        Number memberCount = (Number) map.get("membercount");
        Boolean isPrivate = (Boolean) map.get("private");
        Boolean enabled = (Boolean) map.get("enabled");
        Object[] moders = (Object[]) map.get("moderators");

        ChessGroup chessGroup = new ChessGroup();
        chessGroup.setId(id);
        chessGroup.setName(name);
        chessGroup.setOwnerUsername(ownerUsername);
        chessGroup.setCountryCode(countryCode);
        chessGroup.setLocation(location);
        chessGroup.setDescription(description);
        chessGroup.setUrl(url);
        chessGroup.setMemberCount(memberCount != null ? memberCount.intValue() : 0);
        chessGroup.setPrivate(isPrivate);
        chessGroup.setEnabled(enabled);
        // Moderators, when present, must come as an Object[] of Strings; they are copied into a fresh list.
        List<String> moderators = new LinkedList<String>();
        if (moders != null) {
            for (Object moder : moders) {
                moderators.add((String) moder);
            }
        }
        chessGroup.setModerators(moderators);

        return chessGroup;
    }

}
