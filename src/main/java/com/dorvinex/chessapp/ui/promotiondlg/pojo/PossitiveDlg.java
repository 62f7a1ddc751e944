/*
 * Gson model for the nested pos_dlg object of a promotion. Its fields match NegativeDlg field for
 * field. In the shown flow only its presence is tested, through getPos_dlg() != null. The
 * sub-dialog then parses the raw JSON again as a PromotionalMsg, so fields not declared here still
 * reach it.
 */
package com.dorvinex.chessapp.ui.promotiondlg.pojo;

public class PossitiveDlg {
    private String message;
    private String image_url;
    /**
     * This is the only action field, and there is no on_neg_click counterpart even though
     * neg_title exists.
     */
    private String on_pos_click;
    private String title;
    private String pos_title;
    private String neg_title;
    private String message_id;

    public String getImage_url() {
        return image_url;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getNeg_title() {
        return neg_title;
    }

    public String getOn_pos_click() {
        return on_pos_click;
    }

    public String getPos_title() {
        return pos_title;
    }

    public String getTitle() {
        return title;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setNeg_title(String neg_title) {
        this.neg_title = neg_title;
    }

    public void setOn_pos_click(String on_pos_click) {
        this.on_pos_click = on_pos_click;
    }

    public void setPos_title(String pos_title) {
        this.pos_title = pos_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints every field, nulls included; PromotionalMsg.toString embeds this text as its pos_dlg
     * value.
     */
    @Override
    public String toString() {
        return "PossitiveDlg{" +
                "message='" + message + '\'' +
                ", image_url='" + image_url + '\'' +
                ", on_pos_click='" + on_pos_click + '\'' +
                ", title='" + title + '\'' +
                ", pos_title='" + pos_title + '\'' +
                ", neg_title='" + neg_title + '\'' +
                ", message_id='" + message_id + '\'' +
                '}';
    }
}
