package com.belmelio.datarewards.model;

/**
 * Status part of the configuration answer; status stays null when the answer has none.
 */
public class Status {

    private Boolean status;
    /**
     * Unlike BaseModel, the code here is an int, and Java leaves it 0 unless it is set.
     */
    private int code;
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
