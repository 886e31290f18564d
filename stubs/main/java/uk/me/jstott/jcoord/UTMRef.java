/*
 * Stand-in for Jcoord's UTMRef, which no registry here serves: a UTM reference on WGS84, with
 * only the members the app calls. The projection itself is handed on to proj4j.
 */
package uk.me.jstott.jcoord;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class UTMRef {

  private static final CRSFactory CRS_FACTORY = new CRSFactory();

  private final double easting;
  private final double northing;
  private final char latZone;
  private final int lngZone;

  public UTMRef(double easting, double northing, char latZone, int lngZone) {
    this.easting = easting;
    this.northing = northing;
    this.latZone = latZone;
    this.lngZone = lngZone;
  }

  public double getEasting() {
    return easting;
  }

  public double getNorthing() {
    return northing;
  }

  public char getLatZone() {
    return latZone;
  }

  public int getLngZone() {
    return lngZone;
  }

  /** Bands C to M lie south of the equator, where northings start at 10000 km. */
  public LatLng toLatLng() {
    double[] lngLat = project(false, lngZone, latZone < 'N', easting, northing);
    return new LatLng(lngLat[1], lngLat[0]);
  }

  /** Projects x, y from longitude and latitude to UTM easting and northing, or back. */
  static double[] project(boolean toUtm, int zone, boolean south, double x, double y) {
    CoordinateReferenceSystem wgs84 = CRS_FACTORY.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");
    CoordinateReferenceSystem utm = CRS_FACTORY.createFromParameters("UTM",
        "+proj=utm +zone=" + zone + (south ? " +south" : "") + " +datum=WGS84 +units=m +no_defs");
    CoordinateTransform transform = new CoordinateTransformFactory()
        .createTransform(toUtm ? wgs84 : utm, toUtm ? utm : wgs84);
    ProjCoordinate out = transform.transform(new ProjCoordinate(x, y), new ProjCoordinate());
    return new double[] {out.x, out.y};
  }
}
