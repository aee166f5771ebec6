package com.fenrinor.faxpro.utils;

/**
 * Callback with one argument-free method, called when an operation succeeds.
 */
public interface SubscriptionRenewed {
	public void onSuccess();

}
