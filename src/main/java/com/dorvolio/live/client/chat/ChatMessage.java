/*
 * Holds one chat line as the chat handlers build it: identifier, timestamp, author, text, three
 * flags and up to five optional latency maps. Both constructors go through the setters, so the
 * null check on the identifier runs for every instance. Equality and hashing rest on the
 * identifier alone. The latency maps are stored as passed and may be null; the archive handler
 * uses the short constructor, which leaves all of them null.
 */
package com.dorvolio.live.client.chat;

import com.dorvolio.live.client.connection.cometd.ClientArea;
import com.dorvolio.live.client.user.User2;
import com.dorvolio.live.util.DateTimeUtils;

import java.util.Date;
import java.util.Map;

/**
 * Chat message with its author, text, flags and optional latency data.
 */
public class ChatMessage {

    private Long id;
    private Date dateTime;
    private User2 author;
    private String message;
    private boolean vulgar;
    private boolean chessGroupAdmin;
    private boolean chessGroupMod;
    
    /**
     * Latency maps keyed and valued by Long; each is null when the field was absent or no usable
     * entry survived parsing.
     */
    private Map<Long, Long> latencies;
    private Map<Long, Long> uslatencies;
    private Map<Long, Long> movelatencies;
    private Map<Long, Long> usmovelatencies;
    /**
     * When built by the chat handlers, the keys are ordered with areas whose isUs is true first,
     * then by area.
     */
    private Map<ClientArea, Map<Long, Long>> splitmovelatencies;

    public ChatMessage(Long id, Date dateTime, User2 author, String text, boolean vulgar, boolean chessGroupAdmin, boolean chessGroupMod) {
        // Delegates with null for all five latency maps.
        this(id, dateTime, author, text, vulgar, chessGroupAdmin, chessGroupMod, null, null, null, null, null);
    }

    public ChatMessage(Long id, Date dateTime, User2 author, String text, boolean vulgar, boolean chessGroupAdmin, boolean chessGroupMod, Map<Long, Long> latencies, Map<Long, Long> uslatencies, Map<Long, Long> movelatencies, Map<Long, Long> usmovelatencies, Map<ClientArea, Map<Long, Long>> splitmovelatencies) {
        // setId runs first, so a null identifier throws before any other field is assigned.
        setId(id);
        setDateTime(dateTime);
        setAuthor(author);
        setMessage(text);
        setVulgar(vulgar);
        setChessGroupAdmin(chessGroupAdmin);
        setChessGroupMod(chessGroupMod);
        setLatencies(latencies);
        setUslatencies(uslatencies);
        setMovelatencies(movelatencies);
        setUsmovelatencies(usmovelatencies);
        setSplitmovelatencies(splitmovelatencies);
    }

	/**
	 * Returns author of the message.
	 */
	public User2 getAuthor() {
		return author;
	}

	/**
	 * Returns message text.
	 */
	public String getMessage() {
		return message;
	}

	public void setAuthor(User2 author) {
		this.author = author;
	}

	public void setChessGroupAdmin(boolean chessGroupAdmin) {
		this.chessGroupAdmin = chessGroupAdmin;
	}

	public void setChessGroupMod(boolean chessGroupMod) {
		this.chessGroupMod = chessGroupMod;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ChatMessage that = (ChatMessage) o;

		// id can never be null because setId rejects null, so this cannot throw. Two messages with
		// the same id are equal whatever their text, author or time.
		if (!id.equals(that.id)) {
			return false;
		}

		return true;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setId(Long id) {
		// Rejecting null here lets equals and hashCode use id without null checks.
		if (id == null) {
			throw new NullPointerException("Message ID is null");
		}

		this.id = id;
	}

	public void setLatencies(Map<Long, Long> latencies) {
        this.latencies = latencies;
    }

    @Override
	public int hashCode() {
		// Consistent with equals, since both use only id.
		return id.hashCode();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMovelatencies(Map<Long, Long> movelatencies) {
        this.movelatencies = movelatencies;
    }

    public void setSplitmovelatencies(Map<ClientArea, Map<Long, Long>> splitmovelatencies) {
        this.splitmovelatencies = splitmovelatencies;
    }

    public void setUslatencies(Map<Long, Long> uslatencies) {
        this.uslatencies = uslatencies;
    }

    public void setUsmovelatencies(Map<Long, Long> usmovelatencies) {
        this.usmovelatencies = usmovelatencies;
    }

    /**
	 * Defines whether chat message contains vulgar word(s).
	 */
	public void setVulgar(boolean vulgar) {
		this.vulgar = vulgar;
	}

	@Override
	public String toString() {
		// Guards dateTime and author against null, shows only the author's username and leaves out
		// the latency maps.
		return new StringBuilder(getClass().getSimpleName()).append("{").append("id=").append(id).append(", dateTime=").append(dateTime != null ? DateTimeUtils.fromTime(dateTime) : null).append(", author").append(author != null ? ".username=" + author.getUsername() : "=null").append(", message=").append(message).append(", vulgar=").append(vulgar).append(", chessGroupAdmin=").append(chessGroupAdmin).append(", chessGroupMod=").append(chessGroupMod).append("}").toString();
	}

}
