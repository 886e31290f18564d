/* Stand-in for Google Maps' CameraUpdateFactory, with the two updates that the app asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

  public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
    return new CameraUpdate(target, zoom, null);
  }

  /** A stand-in has no screen to pad: the padding is not kept. */
  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    return new CameraUpdate(null, 0, bounds);
  }
}
