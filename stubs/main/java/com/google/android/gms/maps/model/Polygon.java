/* Stand-in for Google Maps' Polygon: a filled shape that the map holds until it is removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polygon {

  private final List<Polygon> map;
  private final PolygonOptions options;

  public Polygon(List<Polygon> map, PolygonOptions options) {
    this.map = map;
    this.options = options;
  }

  public void remove() {
    map.remove(this);
  }
}
