package com.dornelio.tv.model;

/**
 * One action of the older envelope; data holds the payload as JSON text.
 */
public class ActionEntity {
    /**
     * JSON text that callers must parse a second time.
     */
    private String data;

    public ActionEntity() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
