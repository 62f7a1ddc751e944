/*
 * Holds the fields of one chess group as a mutable value. An instance starts empty from the
 * no-argument constructor, and each field is filled by its own setter; any field left unset stays
 * null. Two instances count as the same group when their ids are equal, whatever their other
 * fields hold.
 */
package com.dorvolio.live.client.chessgroup;

import com.dorvolio.live.client.ClientConstants;

import java.util.Collection;

/**
 * Chess Group object.
 */
public class ChessGroup implements ClientConstants {
    /**
     * Sole key for equals and hashCode. Both dereference it, so it must be set before an instance
     * is compared or put into a hash-based collection.
     */
    private Long id;
    private String name;
    private String ownerUsername;
    private String countryCode;
    private String location;
    private String description;
    private String url;
    private Integer memberCount;
    private Boolean isPrivate;
    private Boolean enabled;
    /**
     * The setter stores the passed collection itself, not a copy. Later changes made through that
     * reference show up here and in toString.
     */
    private Collection<String> moderators;

    public ChessGroup() {
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Uses only id and requires the exact same runtime class, so a subclass instance never equals
     * a ChessGroup with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return id.equals(((ChessGroup) o).id);
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public void setModerators(Collection<String> moderators) {
        this.moderators = moderators;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    public void setPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Prints every field in declaration order, with null for unset ones. For example, a group with
     * only id 7 set prints ChessGroup{id=7, name=null, ...}.
     */
    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append('{')
            .append("id=").append(id)
            .append(", name=").append(name)
            .append(", ownerUsername=").append(ownerUsername)
            .append(", countryCode=").append(countryCode)
            .append(", location=").append(location)
            .append(", description=").append(description)
            .append(", url=").append(url)
            .append(", memberCount=").append(memberCount)
            .append(", private=").append(isPrivate)
            .append(", enabled=").append(enabled)
            .append(", moderators=").append(moderators)
            .append('}').toString();
    }
}
