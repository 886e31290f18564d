/* Stand-in for Google Maps' Circle. The app adds no circle to a map, so there is none to take off. */
package com.google.android.gms.maps.model;

public class Circle {

  public void remove() {
  }
}
