package com.fenrinor.faxpro.pojo;

/**
 * The login reply: flag "true" or "false", a message, and the user id when the login succeeded.
 * FragmentLogin also stores it as JSON in the preferences for remember-me.
 */
public class GetLoginResponseVO {
    private String flag = "";
    private String msg = "";
    private String user_id = "";

    public String getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getUser_id() {
        return user_id;
    }
}
