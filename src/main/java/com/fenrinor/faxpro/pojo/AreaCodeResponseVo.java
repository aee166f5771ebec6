/*
 * Wraps the area code entries read from a JSON object's "data" array; the list starts empty, not
 * null, until something replaces it.
 */
package com.fenrinor.faxpro.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeResponseVo {
    @Expose
    @SerializedName("data")
    private List<AreaCodeVO> data = new ArrayList<>();

    public List<AreaCodeVO> getData() {
        return data;
    }
    public void setData(List<AreaCodeVO> data) {
        this.data = data;
    }
}
