package com.fenrinor.faxpro.utils;

/**
 * Callback receiving a selection string; FaxCredit also uses it to return the credit count.
 */
public interface OnCountryCodeListener {
	public void onCodeSelection(String countryCode);

}
