/*
 * Stand-in for play-services-location's LocationServices, whose fused provider needs the Play
 * services app: its client answers from the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
