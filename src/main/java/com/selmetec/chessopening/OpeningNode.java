/*
 * Trie node for opening move sequences: the TreeMap maps each move string to the child node
 * reached by that move, and the node itself carries the ECO code, name and variation, which stay
 * null until set. Because equals and hashCode come from TreeMap, they compare children only, not
 * these fields.
 */
package com.selmetec.chessopening;

import java.util.TreeMap;

public class OpeningNode extends TreeMap<String, OpeningNode> {
    private String eco;
    private String name;
    private String variation;

    public String getVariation() {
        return variation;
    }

    public void setEco(String eco) {
        this.eco = eco;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVariation(String variation) {
        this.variation = variation;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The label reads ChessOpeningElement, and the map's children are left out of the text.
        return "ChessOpeningElement{" +
                "eco='" + eco + '\'' +
                ", name='" + name + '\'' +
                ", variation='" + variation + '\'' +
                '}';
    }

    public String getEco() {
        return eco;
    }
}
