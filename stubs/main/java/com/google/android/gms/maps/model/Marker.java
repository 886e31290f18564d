/* Stand-in for Google Maps' Marker: a marker that the map holds until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

  private final List<Marker> map;
  private final MarkerOptions options;

  public Marker(List<Marker> map, MarkerOptions options) {
    this.map = map;
    this.options = options;
  }

  public LatLng getPosition() {
    return options.position;
  }

  public void setPosition(LatLng position) {
    options.position = position;
  }

  public void remove() {
    map.remove(this);
  }
}
