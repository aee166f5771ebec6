package com.fenrinor.faxpro.pojo;

/**
 * The cancel-fax reply: success "true" when the queued fax was cancelled, otherwise "false" with
 * the reason in message.
 */
public class CancelSendFaxVO {
    private String success = "";
    private String message = "";

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
