/*
 * Holds the display details of one examine participant and converts them to and from the maps used
 * by Jetty's JSON support. fromMap builds an instance from a parsed map, and toJSON writes back
 * only the fields that are not null, so a key absent from the input stays absent from the output.
 * equals and hashCode compare all five fields in a null-safe way, so instances with the same
 * details behave as equal in sets and map keys.
 */
package com.dorvolio.live.common.examine;

import com.dorvolio.live.common.user.UserTitle;
import java.util.Map;
import org.eclipse.jetty.util.ajax.JSON;

/**
 * Various examine participant info
 *
 */
public class ExamineInfo implements JSON.Convertible {
    private final String name;
    private final UserTitle title;
    private final String country;
    private final Integer rating;
    private final String avatar;

    public ExamineInfo(String name, UserTitle title, String country, Integer rating, String avatar) {
        this.name = name;
        this.title = title;
        this.country = country;
        this.rating = rating;
        this.avatar = avatar;
    }

    /**
     * Returns null for a null map; a present value of the wrong type, such as a rating string,
     * throws ClassCastException.
     */
    public static ExamineInfo fromMap(Map map) {
        if (map == null)
            return null;

        // Any Number type is accepted and narrowed with intValue, so a parsed 1500 stored as a
        // long gives 1500 and 1500.7 gives 1500; a missing rating stays null.
        Number ratingRaw = (Number) map.get("rating");
        Integer rating = (ratingRaw != null) ? ratingRaw.intValue() : null;

        // A missing title key passes null into UserTitle.fromString.
        return new ExamineInfo((String) map.get("name"), UserTitle.fromString((String) map.get("title")),
                (String) map.get("country"), rating, (String) map.get("avatar"));
    }

    /**
     * Skipping nulls here is what makes toJSON omit a key rather than write a JSON null.
     */
    void putIfNotNull(JSON.Output json, String name, Object value) {
        if (value != null)
            json.add(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExamineInfo that = (ExamineInfo) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (title != that.title) return false;
        if (country != null ? !country.equals(that.country) : that.country != null) return false;
        if (rating != null ? !rating.equals(that.rating) : that.rating != null) return false;
        return !(avatar != null ? !avatar.equals(that.avatar) : that.avatar != null);

    }

    /**
     * Empty because every field is final; values enter only through the constructor or fromMap.
     */
    @Override
    public void fromJSON(Map map) {
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (rating != null ? rating.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        return result;
    }

    @Override
    public void toJSON(JSON.Output json) {
        putIfNotNull(json, "name", this.name);
        putIfNotNull(json, "title", this.title);
        putIfNotNull(json, "country", this.country);
        putIfNotNull(json, "rating", this.rating);
        putIfNotNull(json, "avatar", this.avatar);
    }

    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", title=" + title +
                ", country='" + country + '\'' +
                ", rating=" + rating +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
