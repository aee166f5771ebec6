/*
 * Stand-in for Google Play services' instance id, which is not served here. The push token is
 * made on this machine: the sender id and scope followed by a random UUID, new for each request.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String senderId, String scope) throws IOException {
        return senderId + ":" + scope + ":" + UUID.randomUUID();
    }
}
