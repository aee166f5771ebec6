package com.fenrinor.faxpro.pojo;

/**
 * One row of a code list: the code text (an area code from the server, or a country entry from
 * R.array.array_country_code) and whether the row is the selected one. Only areacode comes from
 * the server; the no-arg constructor is the one Gson uses.
 */
public class AreaCodeVO {
    private String areacode = "";
    private boolean isCheck = false;

    public AreaCodeVO() {
    }

    public AreaCodeVO(String areacode) {
        this.areacode = areacode;
    }

    public String getAreacode() {
        return areacode;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
