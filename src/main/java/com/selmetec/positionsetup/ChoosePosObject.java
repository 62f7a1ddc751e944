/*
 * Jackson fills each preset through the setters, or through the public fen field, and skips any
 * JSON key that has no matching property.
 */
package com.selmetec.positionsetup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One preset position of the assets' opening/middle/ending lists, read by Jackson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChoosePosObject {
    /**
     * When their keys are missing, id and status stay 0 and the string fields stay null.
     */
    private int id;
    /**
     * Public as well as behind getFen and setFen, so callers may read or write it either way.
     */
    public String fen;
    private String title;
    private String subtitle;
    private String desc;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFen() {
        return fen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
