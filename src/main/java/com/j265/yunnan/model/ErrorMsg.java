/*
 * Holds the code and message of a server reply; it offers getters only, with no setters.
 */
package com.j265.yunnan.model;

/**
 * 接口返回的错误信息；errcode为"0"表示成功
 */
public class ErrorMsg {

    private String errcode;
    private String errorMessage;

    public String getErrcode() {
        return errcode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
