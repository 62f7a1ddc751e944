/*
 * Mutable model for one status step: a title, an optional subtitle hidden when null, and a
 * ProcessState that sets the row's icon, spinner and opacity. An unset state renders like none.
 */
package com.selmetec.intro.productstatus;

public class ProcessStatusItem {
    String title;
    String subtitle;
    ProcessState state;

    public String getTitle() {
        return title;
    }

    public ProcessState getState() {
        return state;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(ProcessState state) {
        this.state = state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    enum ProcessState {
        ongoing,
        success,
        alret,
        none
    };
}
