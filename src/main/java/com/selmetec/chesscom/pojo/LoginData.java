/*
 * Jackson-bound holder for a login response. Each JSON key maps through @JsonProperty to a typed
 * field, and keys not declared here are kept in a map. Serializing writes the declared fields in a
 * fixed order, followed by the extra keys. Null fields are left out of the output, so a value that
 * was absent on read stays absent on write.
 */
package com.selmetec.chesscom.pojo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_NULL applies to every property, so unset strings and boxed numbers are dropped from the
 * output rather than written as null; the order list only fixes the sequence of the declared keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "login_token",
        "premium_status",
        "id",
        "country_id",
        "avatar_url",
        "last_login_date",
        "session_id",
        "location",
        "username",
        "member_since"
})
public class LoginData {

    @JsonProperty("login_token")
    private String loginToken;
    @JsonProperty("premium_status")
    private Integer premiumStatus;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("country_id")
    private Integer countryId;
    @JsonProperty("avatar_url")
    private String avatarUrl;
    // Boxed rather than int, so a missing key stays null and is omitted instead of being written
    // as 0.
    @JsonProperty("last_login_date")
    private Integer lastLoginDate;
    @JsonProperty("session_id")
    private String sessionId;
    // Typed as Object, so Jackson fills it with whatever shape the JSON holds, such as a map for
    // an object, a list for an array or a string for text.
    @JsonProperty("location")
    private Object location;
    @JsonProperty("username")
    private String username;
    @JsonProperty("member_since")
    private Integer memberSince;
    // @JsonIgnore keeps the map itself from being written as an additionalProperties key; its
    // entries reach the JSON only through the any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Returns the live map, not a copy; its entries are written as top-level keys beside the
    // declared ones, so a stored key extra with value 5 serializes as "extra":5.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonProperty("avatar_url")
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @JsonProperty("country_id")
    public Integer getCountryId() {
        return countryId;
    }

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("last_login_date")
    public Integer getLastLoginDate() {
        return lastLoginDate;
    }

    @JsonProperty("location")
    public Object getLocation() {
        return location;
    }

    @JsonProperty("login_token")
    public String getLoginToken() {
        return loginToken;
    }

    @JsonProperty("member_since")
    public Integer getMemberSince() {
        return memberSince;
    }

    @JsonProperty("premium_status")
    public Integer getPremiumStatus() {
        return premiumStatus;
    }

    @JsonProperty("session_id")
    public String getSessionId() {
        return sessionId;
    }

    @JsonProperty("username")
    public String getUsername() {
        return username;
    }

    // Jackson calls this for each key with no matching property; a repeated key overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @JsonProperty("avatar_url")
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @JsonProperty("country_id")
    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("last_login_date")
    public void setLastLoginDate(Integer lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    @JsonProperty("location")
    public void setLocation(Object location) {
        this.location = location;
    }

    @JsonProperty("login_token")
    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    @JsonProperty("member_since")
    public void setMemberSince(Integer memberSince) {
        this.memberSince = memberSince;
    }

    @JsonProperty("premium_status")
    public void setPremiumStatus(Integer premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    @JsonProperty("session_id")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @JsonProperty("username")
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Labels the output Data rather than the class name and prints every field, with the
        // extra-key map rendered by its own toString.
        return "Data{" +
                "loginToken='" + loginToken + '\'' +
                ", premiumStatus=" + premiumStatus +
                ", id=" + id +
                ", countryId=" + countryId +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", lastLoginDate=" + lastLoginDate +
                ", sessionId='" + sessionId + '\'' +
                ", location=" + location +
                ", username='" + username + '\'' +
                ", memberSince=" + memberSince +
                ", additionalProperties=" + additionalProperties +
                '}';
    }
}
