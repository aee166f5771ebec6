package com.fenrinor.faxpro.pojo;

/**
 * The registration reply: flag "true" or "false" and a message (why a registration was refused).
 */
public class GetRegistrationResponseVO {
    private String flag = "";
    private String msg = "";

    public String getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
