// Stand-in for the Google Maps SDK's GoogleMapOptions (play-services-maps); the app only passes it through.
package com.google.android.gms.maps;

public class GoogleMapOptions {
}
