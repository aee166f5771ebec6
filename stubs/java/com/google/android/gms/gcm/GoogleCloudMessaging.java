/*
 * Stand-in for Google Play services' cloud messaging client, which is not served here. Only the
 * token scope constant is used.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
