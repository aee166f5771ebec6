/*
 * Stand-in for the Google Play in-app billing client (its Inventory), which is not served here;
 * billing is not rebuilt.
 */
package com.fenrinor.faxpro.inapp;

/**
 * The user's owned purchases. Always empty here: no store keeps purchases for this stand-in.
 */
public class Inventory
{
    /**
     * @return null: nothing is owned
     */
    public Purchase getPurchase(String sku)
    {
        return null;
    }

    public boolean hasPurchase(String sku)
    {
        return false;
    }
}
