/* Stand-in for Google Maps' PolylineOptions: what a line is made with. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {

  final List<LatLng> points = new ArrayList<>();
  /**
   * Width and color start at 0 in this stub; the library defaults them to 10 pixels and black.
   */
  float width;
  int color;
  boolean geodesic;

  public PolylineOptions add(LatLng... points) {
    this.points.addAll(Arrays.asList(points));
    return this;
  }

  public PolylineOptions width(float width) {
    this.width = width;
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public PolylineOptions geodesic(boolean geodesic) {
    this.geodesic = geodesic;
    return this;
  }
}
