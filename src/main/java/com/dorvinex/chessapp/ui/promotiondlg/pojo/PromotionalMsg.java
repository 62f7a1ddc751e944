/*
 * Gson model for one promotional message, filled by key name in both PromotionHelper and
 * PromotionSubDialog. The same class describes the top-level message and, when parsed from raw
 * nested JSON, a follow-up dialog. Missing string keys stay null, and missing numeric and boolean
 * keys stay 0 or false. The dialogs use null checks on these fields to hide views or skip actions.
 */
package com.dorvinex.chessapp.ui.promotiondlg.pojo;

public class PromotionalMsg {
    private String message;
    private String image_url;
    /**
     * An "http"-prefixed value opens a custom tab, "leaderboard" or "history" switches screens,
     * and any other value does nothing.
     */
    private String on_pos_click;
    private String on_neg_click;
    private String title;
    private boolean issilent;
    /**
     * PromotionDialog compares this against 3 to decide which preference keys to remove. An absent
     * key gives 0, which takes the non-3 branch.
     */
    private int type;
    private int force;
    /**
     * When this is null, PromotionDialog shows the OK string resource but PromotionSubDialog shows
     * empty text.
     */
    private String pos_title; //"accept" text.
    /**
     * When this is null, both dialogs hide the reject button.
     */
    private String neg_title; //"reject" text.
    private String display_point;
    private boolean with_sqf;
    /**
     * Used as the analytics id, and PromotionSubDialog appends "_1" or "_2" to it.
     */
    private String message_id;
    /**
     * When non-null at the top level, accept opens a sub-dialog instead of acting on on_pos_click.
     */
    private PossitiveDlg pos_dlg;
    /**
     * When non-null at the top level, reject opens a sub-dialog instead of acting on on_neg_click.
     */
    private NegativeDlg neg_dlg;
    private boolean is_with_btn;

    public String getDisplay_point() {
        return display_point;
    }

    public int getForce() {
        return force;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_id() {
        return message_id;
    }

    public NegativeDlg getNeg_dlg() {
        return neg_dlg;
    }

    public String getNeg_title() {
        return neg_title;
    }

    public String getOn_neg_click() {
        return on_neg_click;
    }

    public String getOn_pos_click() {
        return on_pos_click;
    }

    public PossitiveDlg getPos_dlg() {
        return pos_dlg;
    }

    public String getPos_title() {
        return pos_title;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isIs_with_btn() {
        return is_with_btn;
    }

    public boolean isIssilent() {
        return issilent;
    }

    public boolean isWith_sqf() {
        return with_sqf;
    }

    public void setDisplay_point(String display_point) {
        this.display_point = display_point;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIs_with_btn(boolean is_with_btn) {
        this.is_with_btn = is_with_btn;
    }

    public void setIssilent(boolean issilent) {
        this.issilent = issilent;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setNeg_dlg(NegativeDlg neg_dlg) {
        this.neg_dlg = neg_dlg;
    }

    public void setNeg_title(String neg_title) {
        this.neg_title = neg_title;
    }

    public void setOn_neg_click(String on_neg_click) {
        this.on_neg_click = on_neg_click;
    }

    public void setOn_pos_click(String on_pos_click) {
        this.on_pos_click = on_pos_click;
    }

    public void setPos_dlg(PossitiveDlg pos_dlg) {
        this.pos_dlg = pos_dlg;
    }

    public void setPos_title(String pos_title) {
        this.pos_title = pos_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWith_sqf(boolean with_sqf) {
        this.with_sqf = with_sqf;
    }

    /**
     * Nested pos_dlg and neg_dlg print through their own toString, or as "null" when they are
     * absent.
     */
    @Override
    public String toString() {
        return "PromotionalMsg{" +
                "message='" + message + '\'' +
                ", image_url='" + image_url + '\'' +
                ", on_pos_click='" + on_pos_click + '\'' +
                ", on_neg_click='" + on_neg_click + '\'' +
                ", title='" + title + '\'' +
                ", issilent=" + issilent +
                ", type=" + type +
                ", force=" + force +
                ", pos_title='" + pos_title + '\'' +
                ", neg_title='" + neg_title + '\'' +
                ", display_point='" + display_point + '\'' +
                ", with_sqf=" + with_sqf +
                ", message_id='" + message_id + '\'' +
                ", pos_dlg=" + pos_dlg +
                ", neg_dlg=" + neg_dlg +
                ", is_with_btn=" + is_with_btn +
                '}';
    }
}
