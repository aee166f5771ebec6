package com.fenrinor.faxpro.pojo;

/**
 * The reply to buying or renewing a fax number. BuyNumberActivity only checks that a reply came
 * back; PostParseGet hands back none when success is not "true".
 */
public class ProvisionNumberVO {
    private String success = "";

    public String getSuccess() {
        return success;
    }
}
