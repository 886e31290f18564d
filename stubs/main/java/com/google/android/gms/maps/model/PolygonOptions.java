/* Stand-in for Google Maps' PolygonOptions: what a filled shape is made with. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolygonOptions {

  final List<LatLng> points = new ArrayList<>();
  /**
   * Stroke width and color start at 0 in this stub; the library defaults them to 10 pixels and
   * black.
   */
  float strokeWidth;
  int strokeColor;
  int fillColor;

  public PolygonOptions add(LatLng... points) {
    this.points.addAll(Arrays.asList(points));
    return this;
  }

  public PolygonOptions strokeWidth(float width) {
    this.strokeWidth = width;
    return this;
  }

  public PolygonOptions strokeColor(int color) {
    this.strokeColor = color;
    return this;
  }

  public PolygonOptions fillColor(int color) {
    this.fillColor = color;
    return this;
  }
}
