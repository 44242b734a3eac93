// Stand-in for the ad service's MobileAds (not served by the registries here): it starts no ad
// service and fetches nothing, so the app's own code runs without it.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
