/* Stand-in for Google Maps' Polyline: a line that the map holds until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {

  private final List<Polyline> map;
  private final PolylineOptions options;

  public Polyline(List<Polyline> map, PolylineOptions options) {
    this.map = map;
    this.options = options;
  }

  public List<LatLng> getPoints() {
    return options.points;
  }

  public void remove() {
    map.remove(this);
  }
}
