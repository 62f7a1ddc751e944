/*
 * Holds a game position as three string-keyed maps: squares by name, pieces by key, and named
 * string properties. Square and Piece constructors register themselves through the package-private
 * addSquare and addPiece, so a board fills as its squares and pieces are created. Piece.remove
 * takes a piece out again through removePiece. A property must be created by setProperty before
 * getProperty can read it.
 */
package com.dorvolio.live.common.game.rules;

import com.dorvolio.live.tools.Assert;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Board.
 *
 */
public abstract class Board {

    /**
     * Keyed by Square.getName(); a later square with the same name replaces the earlier entry.
     */
    protected final Map<String, Square> squares = new HashMap<String, Square>();
    protected final Map<String, Piece> pieces = new HashMap<String, Piece>();
    protected final Map<String, Property> properties = new HashMap<String, Property>();

    public Square getSquare(String key) {
        return squares.get(key);
    }

    /**
     * Asserts that the property was set earlier, so an unknown key fails the assertion instead of
     * returning null.
     */
    public String getProperty(String key) {
        Property result = properties.get(key);
        Assert.assertNotNull(result);

        return result.getValue();
    }

    /**
     * Returns the map's live values view, so properties added later by setProperty show up in it.
     */
    public Collection<Property> getProperties() {
        return properties.values();
    }

    public Set<String> getPropertyNames() {
        return properties.keySet();
    }

    public Collection<Piece> getPieces() {
        return pieces.values();
    }

    void addSquare(Square square) {
        squares.put(square.getName(), square);
    }

    void addPiece(Piece piece) {
        pieces.put(piece.getKey(), piece);
    }

    /**
     * Creates a Property on the first use of a key and then assigns the value. The constructor's
     * null check therefore applies only to the first value stored for a key.
     */
    public void setProperty(String key, String aValue) {
        Property value = properties.get(key);
        if (value == null) {
            properties.put(key, value = new Property(key, aValue));
        }

        value.setValue(aValue);
    }

    /**
     * The assertion fails if the piece's key is not registered, for example when remove is called
     * twice on one piece.
     */
    void removePiece(Piece piece) {
        Assert.assertNotNull(
                pieces.remove(piece.getKey())
        );
    }

    public static class Property {

        private final String name;
        private String value;

        public Property(String name, String value) {
            Assert.assertNotNull(name);
            Assert.assertNotNull(value);

            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Equality and hash use only the name, so two properties with the same name and different
         * values are equal.
         */
        public boolean equals(Object other) {
            return other != null && name.equals(((Property) other).name);
        }

        public int hashCode() {
            return name.hashCode();
        }
    }
}
