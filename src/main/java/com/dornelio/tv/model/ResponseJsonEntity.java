package com.dornelio.tv.model;

/**
 * The errcode envelope; data holds the payload as JSON text.
 */
public class ResponseJsonEntity {
    /**
     * An int field starts at 0, so an unset code reads as 0, not null.
     */
    private int errcode;
    private String data;

    public ResponseJsonEntity() {
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
