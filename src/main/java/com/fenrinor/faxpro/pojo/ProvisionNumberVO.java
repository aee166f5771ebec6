package com.fenrinor.faxpro.pojo;

/**
 * The reply to buying or renewing a fax number. BuyNumberActivity only checks that a reply came
 * back; it reads none of its fields.
 */
public class ProvisionNumberVO {
}
