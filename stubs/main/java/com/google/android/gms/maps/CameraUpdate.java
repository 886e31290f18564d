/* Stand-in for Google Maps' CameraUpdate: where the camera is asked to go, either a target at a zoom or bounds to fit. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

  public final LatLng target;
  public final float zoom;
  public final LatLngBounds bounds;

  CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
    this.target = target;
    this.zoom = zoom;
    this.bounds = bounds;
  }
}
