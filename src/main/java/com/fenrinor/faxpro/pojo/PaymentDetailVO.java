package com.fenrinor.faxpro.pojo;

/**
 * Holder for a purchase's payment details. BuyNumberActivity only creates it; nothing is stored in
 * it yet.
 */
public class PaymentDetailVO {
}
