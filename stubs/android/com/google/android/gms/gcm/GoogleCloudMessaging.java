// Stand-in for GCM's GoogleCloudMessaging (its token scope only).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
