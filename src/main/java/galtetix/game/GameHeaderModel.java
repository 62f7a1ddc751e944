package galtetix.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The tag pairs (headers) of a game, in the order they were set; the seven tag roster comes first. */
public class GameHeaderModel {

    /** The seven tag roster. */
    public static final String[] SEVEN_TAG_ROSTER = {"Event", "Site", "Date", "Round", "White", "Black", "Result"};

    private final Map<String, String> tags = new LinkedHashMap<>();

    public String get(String tag) {
        return tags.get(tag);
    }

    /** Sets a tag; a null value removes it. */
    public void set(String tag, String value) {
        if (value == null) {
            tags.remove(tag);
        } else {
            tags.put(tag, value);
        }
    }

    /** Names of the tags: the seven tag roster, then the others as set. */
    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (String tag : SEVEN_TAG_ROSTER) {
            if (tags.containsKey(tag)) {
                names.add(tag);
            }
        }
        for (String tag : tags.keySet()) {
            if (!names.contains(tag)) {
                names.add(tag);
            }
        }
        return names;
    }

    /** Result tag ("1-0", "0-1", "1/2-1/2" or "*"). */
    public String getResult() {
        String result = tags.get("Result");
        return result == null ? "*" : result;
    }

    /** White player. */
    public String getWhite() {
        String white = tags.get("White");
        return white == null ? "?" : white;
    }

    /** Black player. */
    public String getBlack() {
        String black = tags.get("Black");
        return black == null ? "?" : black;
    }
}
