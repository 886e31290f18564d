/*
 * Stand-in for Google Maps' GoogleMap: no rendering and no network. It keeps what the app gives
 * it, so that a test can read it back, and lets a test deliver a long press or a marker drag.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  public static final int MAP_TYPE_TERRAIN = 3;
  public static final int MAP_TYPE_HYBRID = 4;

  public interface OnMapLongClickListener {
    void onMapLongClick(LatLng point);
  }

  public interface OnMarkerDragListener {
    void onMarkerDragStart(Marker marker);

    void onMarkerDrag(Marker marker);

    void onMarkerDragEnd(Marker marker);
  }

  public interface OnCameraChangeListener {
    void onCameraChange(CameraPosition position);
  }

  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private final List<Polygon> polygons = new ArrayList<>();
  private final UiSettings uiSettings = new UiSettings();
  private int mapType = MAP_TYPE_NORMAL;
  private boolean myLocationEnabled;
  private CameraUpdate camera;
  private OnMapLongClickListener onMapLongClickListener;
  private OnMarkerDragListener onMarkerDragListener;
  private OnCameraChangeListener onCameraChangeListener;

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(markers, options);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(polylines, options);
    polylines.add(polyline);
    return polyline;
  }

  public Polygon addPolygon(PolygonOptions options) {
    Polygon polygon = new Polygon(polygons, options);
    polygons.add(polygon);
    return polygon;
  }

  public void clear() {
    markers.clear();
    polylines.clear();
    polygons.clear();
  }

  public void moveCamera(CameraUpdate update) {
    camera = update;
  }

  /**
   * Sets the camera at once, the same as moveCamera, in this stub, unlike the library, which moves
   * it over time.
   */
  public void animateCamera(CameraUpdate update) {
    camera = update;
  }

  public void setMapType(int type) {
    mapType = type;
  }

  public void setMyLocationEnabled(boolean enabled) {
    myLocationEnabled = enabled;
  }

  /** A map with no location fix has no location to give. */
  public Location getMyLocation() {
    return null;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnMapLongClickListener(OnMapLongClickListener listener) {
    onMapLongClickListener = listener;
  }

  public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    onMarkerDragListener = listener;
  }

  public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    onCameraChangeListener = listener;
  }

  // What a test reads back or delivers, where a real map would draw or take a touch.

  public List<Marker> getMarkers() {
    return markers;
  }

  public List<Polyline> getPolylines() {
    return polylines;
  }

  public List<Polygon> getPolygons() {
    return polygons;
  }

  public int getMapType() {
    return mapType;
  }

  public CameraUpdate getCamera() {
    return camera;
  }

  /**
   * With no long-click listener set this throws a NullPointerException, where a real map simply
   * ignores the press.
   */
  public void longPress(LatLng point) {
    onMapLongClickListener.onMapLongClick(point);
  }

  /**
   * Calls each drag callback once around a single position change, where a real drag reports
   * onMarkerDrag repeatedly.
   */
  public void dragMarker(Marker marker, LatLng to) {
    onMarkerDragListener.onMarkerDragStart(marker);
    marker.setPosition(to);
    onMarkerDragListener.onMarkerDrag(marker);
    onMarkerDragListener.onMarkerDragEnd(marker);
  }
}
