/*
 * Holds one opening result (ECO code, name, variation) and renders it as a single display string.
 */
package com.selmetec.chessopening;

public class OpeningMatch {
    public final String eco;
    public final String name;
    public final String variation;

    public OpeningMatch(String eco, String name, String variation) {
        this.eco = eco;
        this.name = name;
        this.variation = variation;
    }

    public String formatDisplay() {
        // With no ECO code the result is null even if a name is set; otherwise name "Sicilian", no
        // variation and ECO "B20" give "Sicilian (B20)".
        if (eco == null) return null;
        StringBuilder sb = new StringBuilder();
        if (name != null) sb.append(name);
        if (variation != null) {
            sb.append(" / ").append(variation);
        }
        sb.append(" (").append(eco).append(")");
        return sb.toString();
    }
}
