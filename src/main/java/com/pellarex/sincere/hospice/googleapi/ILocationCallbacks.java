/*
 * Callbacks that receive a new location or a default location as a LatLng.
 */
package com.pellarex.sincere.hospice.googleapi;

import com.google.android.gms.maps.model.LatLng;

public interface ILocationCallbacks {
	void handleNewLocation(LatLng latLng);
	void loadDefaultLocation(LatLng latLng);
}
