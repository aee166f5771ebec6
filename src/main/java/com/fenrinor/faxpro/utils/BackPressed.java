package com.fenrinor.faxpro.utils;

/**
 * Single callback method for objects that react to a back press.
 */
public interface BackPressed {
	public void onBackPressed();

}
