package com.belmelio.datarewards.model;

/**
 * Common part of the backend's answers: the status flag, the error code (e.g. "1005" for a missing
 * token) and the message.
 */
public class BaseModel {

    private boolean status;
    /**
     * Codes are text and are compared as strings such as "1005", not as numbers.
     */
    private String code;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
