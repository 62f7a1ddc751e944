/*
 * Holds the display state of one board theme row: the theme it stands for, whether it is owned,
 * selected or expanded, and purchase details such as price, a coin marker and button text. The
 * theme chooser's refreshThemeList sets owned directly through the package-private field and sets
 * selection through setSelected before passing the list to ThemeAdapter.
 */
package com.selmetec.setting;

public class ThemeModel {

    BoardTheme theme;
    boolean isExpanded;
    boolean shouldShowCoin;
    String purchaseBtnText;
    boolean owned;
    int price;
    /**
     * Recomputed on each list rebuild by comparing the theme's enum name, ignoring case, with the
     * saved or tapped name.
     */
    boolean selected;


    public String getPurchaseBtnText() {
        return purchaseBtnText;
    }

    public BoardTheme getTheme() {
        return theme;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean shouldShowCoin() {
        return shouldShowCoin;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPurchaseBtnText(String purchaseBtnText) {
        this.purchaseBtnText = purchaseBtnText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShouldShowCoin(boolean shouldShowCoin) {
        this.shouldShowCoin = shouldShowCoin;
    }

    public void setTheme(BoardTheme theme) {
        this.theme = theme;
    }

    /**
     * Prints the theme under the label "themes" and does not include selected.
     */
    @Override
    public String toString() {
        return "ThemeModel{" +
                "themes=" + theme +
                ", isExpanded=" + isExpanded +
                ", shouldShowCoin=" + shouldShowCoin +
                ", purchaseBtnText='" + purchaseBtnText + '\'' +
                ", owned=" + owned +
                ", price=" + price +
                '}';
    }
}
