package com.dorvolio.live.common.chat;

import static com.dorvolio.live.tools.Assert.assertNotNull;

import com.dorvolio.live.tools.BoundedCounter;

/**
 * Immutable chat identifier object.
 * Its text form is the chat prefix followed by a numeric id.
 */
public class ChatId {
    private static final BoundedCounter logger = new BoundedCounter();

    private final ChatPrefix type;
    private final Long playerId;
    private final String text;
    private final int hash;

    /**
     * Builds the text as prefix plus number, e.g. Player and 42 give "G42". A null type or
     * playerId throws before the asserts run.
     */
    public ChatId(ChatPrefix type, Long playerId) {
        this(type, playerId, type.getPrefix() + playerId.toString());
    }

    /**
     * Parse text and return ChatId if it correspond to ChatId syntax or null if not.
     *
     * @param text parsed string
     * @return constructed ChatId instance, or null on unexpected text format
     */
    public static ChatId parse(String text) {
        String prefix;
        int idx;
        try {
            for (idx = 0, prefix = null; idx < text.length();) {
                char c = text.charAt(idx++);
                if ('0' <= c && c <= '9') {
                    prefix = text.substring(0, idx - 1);
                    break;
                }
            }
            long num = Long.parseLong(text.substring(idx - 1));
            return new ChatId(ChatPrefix.fromPrefix(prefix), num, text);
        } catch (Exception e) {
            return null;
        }
    }

    public ChatPrefix getType() {
        return this.type;
    }

    /**
     * Check if this chat object is player or observer of game/examine session - e.g.
     * return true for {@link com.dorvolio.live.common.chat.ChatPrefix#Player} or
     * {@link com.dorvolio.live.common.chat.ChatPrefix#Observer}.
     *
     * @return true for player or observer chat, false otherwise
     */
    public boolean isPlayerOrObserver() {
        return this.type == ChatPrefix.Player || this.type == ChatPrefix.Observer;
    }

    /**
     * Get the numeric id for player/observer chat types.
     *
     * @return the id or null for other chat types
     */
    public Long getPlayerId() {
        // The number is stored for every type but exposed only for player and observer chats.
        return this.isPlayerOrObserver() ? this.playerId : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChatId chatId = (ChatId) o;

        // Equality uses only type and number, not the text.
        return playerId.equals(chatId.playerId) && type == chatId.type;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Used by parse so that toString returns the parsed text.
     */
    private ChatId(ChatPrefix type, Long playerId, String text) {
        assertNotNull(type);
        assertNotNull(playerId);
        assertNotNull(text);

        this.type = type;
        this.playerId = playerId;
        this.text = text;
        // Computed once, because every field is final.
        this.hash = 31 * type.hashCode() + playerId.hashCode();
    }
}
