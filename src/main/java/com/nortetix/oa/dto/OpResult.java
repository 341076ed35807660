package com.nortetix.oa.dto;

/**
 * Result of an operation: a success flag and a message to show the user.
 */
public class OpResult {

    public boolean success;
    public String msg;

    public OpResult() {
    }

    public OpResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
