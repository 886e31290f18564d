/*
 * Stand-in for Jcoord's LatLng, which no registry here serves: a latitude and longitude on WGS84,
 * in decimal degrees, with only the members the app calls. The UTM projection is proj4j's.
 */
package uk.me.jstott.jcoord;

public class LatLng {

  private static final String LAT_BANDS = "CDEFGHJKLMNPQRSTUVWX";

  private final double latitude;
  private final double longitude;

  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLat() {
    return latitude;
  }

  public double getLng() {
    return longitude;
  }

  /** The UTM reference in the usual 6 degree zone, numbered from 180 W, and 8 degree band. */
  public UTMRef toUTMRef() {
    int lngZone = Math.min((int) Math.floor((longitude + 180) / 6) + 1, 60);
    char latZone = LAT_BANDS.charAt(Math.min((int) Math.floor((latitude + 80) / 8), LAT_BANDS.length() - 1));
    double[] en = UTMRef.project(true, lngZone, latitude < 0, longitude, latitude);
    return new UTMRef(en[0], en[1], latZone, lngZone);
  }
}
