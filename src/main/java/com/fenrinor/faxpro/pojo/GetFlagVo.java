package com.fenrinor.faxpro.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The send-fax reply: success "true" or "false", the server's id of the queued fax (JSON key
 * fax_id) and a message. All default to "", so callers can compare them without null checks.
 */
public class GetFlagVo {
    private String success = "";
    @Expose
    @SerializedName("fax_id")
    private String faxId = "";
    private String message = "";

    public String getSuccess() {
        return success;
    }

    public String getFaxId() {
        return faxId;
    }

    public String getMessage() {
        return message;
    }
}
