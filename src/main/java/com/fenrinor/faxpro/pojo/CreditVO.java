package com.fenrinor.faxpro.pojo;

/**
 * The credit reply: the user's balance after the add or deduct, as text (FaxCredit parses it).
 */
public class CreditVO {
    private String credits = "";

    public String getCredits() {
        return credits;
    }
}
