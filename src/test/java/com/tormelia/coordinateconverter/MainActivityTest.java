/*
 * Drives MainActivity under Robolectric the way a user would: typing into fields, clicking
 * buttons, picking drawer items and pressing dialog buttons, then reading back text fields,
 * spinners, the snackbar, toasts and the maps held by the map fragments. JUnit runs start() before
 * each test, so every test gets a freshly set-up activity and the shadow of its LocationManager,
 * through which the GPS tests switch providers off and feed satellite status and fixes. Each
 * helper that triggers app code idles the main looper afterwards, so work the app posted has run
 * before the next assertion; the GPS timeout test instead advances that looper's clock by chosen
 * amounts. One place is checked in three forms, degrees/minutes/seconds with hemisphere spinners,
 * decimal degrees, and UTM zone, easting and northing, each derived from the form that was
 * entered.
 */
package com.tormelia.coordinateconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run as a user runs it: through MainActivity's views, drawer and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity activity;
  private ShadowLocationManager device;

  @Before
  public void start() {
    // setup() takes the activity through create, start and resume and makes it visible, so its
    // views, fragments and menus exist before any test touches them.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Tests switch providers off and inject GNSS status and locations through this shadow, and the
    // activity receives them as it would device events.
    device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
  }

  @Test
  public void startShowsTheInitialPoint() {
    assertEquals(View.VISIBLE, activity.findViewById(R.id.converter).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.displacement_dr).getVisibility());
    assertEquals("0 0 0 N 0 0 0 E", dms());
    assertEquals("0.0000000 0.0000000", decimal());
    // Worked case: at 0, 0 the zone is 31, since (0 + 180) / 6 = 30 and zones count from 1; the
    // easting 166021 lies below the 500000 m of the zone's central meridian at 3 E, because 0 E is
    // 3 degrees west of it.
    assertEquals("31N 166021 0", utm());
    assertPosition(0, 0, marker().getPosition());
    System.out.println("Started: DMS " + dms() + ", decimal " + decimal() + ", UTM " + utm());
  }

  @Test
  public void convertsDms() {
    // Spinner position 1 picks S and W, as the negative decimals below show. Worked case: 23 +
    // 30/60 + 36/3600 = 23.51 and 46 + 37/60 + 48/3600 = 46.63.
    typeDms("23", "30", "36", 1, "46", "37", "48", 1);
    click(R.id.convert);
    assertEquals("-23.5100000 -46.6300000", decimal());
    assertEquals("23K 333574 7399077", utm());
    assertPosition(-23.51, -46.63, marker().getPosition());
  }

  @Test
  public void convertsDecimal() {
    typeDecimal("19.5", "-155.5");
    click(R.id.convertDecimal);
    // This path writes seconds with five decimals, while a GPS fix and a map drag write whole
    // seconds.
    assertEquals("19 30 0.00000 N 155 30 0.00000 W", dms());
    assertEquals("5Q 237606 2158065", utm());
  }

  @Test
  public void convertsUtmSouthAndOfAOneDigitZone() {
    type(R.id.east, "333574");
    type(R.id.north, "7399077");
    type(R.id.zone, "23K");
    click(R.id.convertUTM);
    assertEquals(-23.51, Double.parseDouble(text(R.id.decimalLat)), 1e-5);
    assertEquals(-46.63, Double.parseDouble(text(R.id.decimalLng)), 1e-5);
    // The second case is a one-digit zone, fed the easting and northing that convertsDecimal
    // produces for 19.5, -155.5.
    type(R.id.east, "237606");
    type(R.id.north, "2158065");
    type(R.id.zone, "5Q");
    click(R.id.convertUTM);
    assertEquals(19.5, Double.parseDouble(text(R.id.decimalLat)), 1e-5);
    assertEquals(-155.5, Double.parseDouble(text(R.id.decimalLng)), 1e-5);
    // The round trip through whole-metre UTM values does not land exactly on 19.5: the 0.01296 s
    // left over is about 0.4 m of latitude, well inside the 1e-5 degree (0.036 s) tolerance
    // checked above.
    assertEquals("19 30 0.01296 N 155 30 0.00000 W", dms());
    assertEquals("5Q 237606 2158065", utm());
  }

  @Test
  public void eachConvertButtonAsksForEmptyOrMistypedFields() {
    // The other DMS fields still hold the start zeros, so this fractional degree alone draws the
    // prompt; mistyped and blank input get the same text.
    type(R.id.latDegree, "23.5");
    click(R.id.convert);
    assertEquals("Please, fill all fields", snackbar());
    type(R.id.latSecond, " ");
    click(R.id.convert);
    assertEquals("Please, fill all fields", snackbar());
    // A lone minus sign is clicked but not asserted on: it must only not throw and not move the
    // marker, and the emptied field after it must draw the prompt.
    type(R.id.decimalLng, "-");
    click(R.id.convertDecimal);
    type(R.id.decimalLng, "");
    click(R.id.convertDecimal);
    assertEquals("Please, fill all fields", snackbar());
    // A band letter with no zone number is treated like the minus sign above: no assertion of its
    // own.
    type(R.id.zone, "K");
    click(R.id.convertUTM);
    type(R.id.zone, "");
    click(R.id.convertUTM);
    assertEquals("Please, fill all fields", snackbar());
    // No rejected input, whichever of the three buttons, may move the marker off its start point.
    assertPosition(0, 0, marker().getPosition());
  }

  @Test
  public void gpsSearchShowsTheFix() {
    // Starting a search swaps the floating button for the searching panel until the search ends.
    click(R.id.fab);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.searching).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    // Worked case: 2 of 3 GPS satellites flagged as used in the fix reads 2/3.
    satellites(2, 3);
    assertEquals("GPS satellites (used/total): 2/3", text(R.id.nGps));
    fix(-23.51, -46.63, 10);
    assertEquals("Accuracy: 10 m", text(R.id.accuracy));
    assertEquals("23°  30'  36\"  S", text(R.id.latSearching));
    assertEquals("23 30 36 S 46 37 48 W", dms());
    assertEquals("-23.5100000 -46.6300000", decimal());
    assertEquals("23K 333574 7399077", utm());
    assertPosition(-23.51, -46.63, marker().getPosition());
  }

  @Test
  public void gpsSearchKeepsTheBestFix() {
    click(R.id.fab);
    satellites(2, 3);
    fix(1, 1, 10);
    fix(2, 2, 20); // a worse radius is ignored
    fix(3, 3, 10); // an equal radius with no more satellites is ignored
    assertEquals("1", text(R.id.latDegree));
    satellites(3, 3);
    fix(4, 4, 10); // an equal radius with more satellites wins
    assertEquals("4", text(R.id.latDegree));
    satellites(1, 3);
    fix(5, 5, 5); // a smaller radius wins whatever the satellites
    assertEquals("5", text(R.id.latDegree));
  }

  @Test
  public void gpsSearchEndsAfter45SecondsAndOnBack() {
    click(R.id.fab);
    // 30 s plus the 15 s below reaches exactly 45 s, when the search has ended and the button is
    // back.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.searching).getVisibility());
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
    assertEquals(View.GONE, activity.findViewById(R.id.searching).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

    click(R.id.fab);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
    activity.onBackPressed();
    assertEquals(View.GONE, activity.findViewById(R.id.searching).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    assertFalse(activity.isFinishing());
    // The earlier search, begun 30 s before back was pressed, would have timed out 15 s into this
    // one; still searching after 30 s shows that back also dropped that timeout.
    click(R.id.fab); // a new search gets its own 45 s
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.searching).getVisibility());
  }

  @Test
  public void gpsSearchWithNoProviderAsksToEnableIt() {
    // With both the GPS and network providers off, the button opens a dialog instead of a search.
    device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    click(R.id.fab);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("GPS is disabled on your device. Would you like to enable it?",
        shadowOf(dialog).getMessage().toString());
    // Declining the dialog gives a toast and leaves no search running.
    press(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertEquals("Enable the GPS to use this functionality", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.findViewById(R.id.searching).getVisibility());
  }

  @Test
  public void pickingAPointOnTheMapConvertsIt() {
    // Worked case: -0.5 lies in zone 30 because (-0.5 + 180) / 6 = 29.9, floored to 29, plus 1;
    // south of the equator UTM northings count down from 10,000,000 m, hence 9944682.
    map(R.id.map).longPress(new LatLng(-0.5, -0.5));
    assertEquals("0 30 0 S 0 30 0 W", dms());
    assertEquals("-0.5000000 -0.5000000", decimal());
    assertEquals("30M 778266 9944682", utm());
    map(R.id.map).dragMarker(marker(), new LatLng(19.5, -155.5));
    assertEquals("19 30 0 N 155 30 0 W", dms());
    assertEquals("5Q 237606 2158065", utm());
  }

  @Test
  public void drDrawsBearingAndDistance() {
    drawer(R.id.open_dr);
    assertEquals(View.GONE, activity.findViewById(R.id.converter).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.displacement_dr).getVisibility());
    AlertDialog dialog = drDialog();
    // The dialog comes prefilled with the current point (166021, 0 in 31N) and a reference 1000 m
    // east and 1000 m north of it.
    assertEquals("166021 0 167021 1000 31N", dialogText(dialog, R.id.pe, R.id.pn, R.id.re, R.id.rn, R.id.zone));
    press(dialog, DialogInterface.BUTTON_POSITIVE);
    // Worked case: offsets of 1000 m east and north give sqrt(1000² + 1000²) = 1414.21 m and a
    // bearing of 45 degrees, which at 6400 mils to the circle is 800 mils.
    assertEquals("DR: 800.00 mils\nDistance: 1414.21 m", text(R.id.dr_result));
    dialog = drDialog();
    ((TextView) dialog.findViewById(R.id.pe)).setText("");
    press(dialog, DialogInterface.BUTTON_POSITIVE);
    // A blanked field in this dialog is refused with a toast, not with the converter panel's
    // snackbar.
    assertEquals("Please, fill all fields", ShadowToast.getTextOfLatestToast());
    GoogleMap mapdr = map(R.id.mapdr);
    assertEquals(3, mapdr.getMarkers().size()); // the N pin, the point and the reference
    assertEquals(1, mapdr.getPolylines().size());
    assertEquals(8, mapdr.getPolygons().size());
    // getCamera() keeps only the last camera update, so this needs the last move on the DR map to
    // be a bounds update; the strict comparisons require every line point to lie inside those
    // bounds, not on their edge.
    LatLngBounds bounds = mapdr.getCamera().bounds;
    for (LatLng pin : mapdr.getPolylines().get(0).getPoints()) {
      assertTrue(pin.latitude > bounds.southwest.latitude && pin.latitude < bounds.northeast.latitude);
      assertTrue(pin.longitude > bounds.southwest.longitude && pin.longitude < bounds.northeast.longitude);
    }
  }

  @Test
  public void drBearingInEachQuadrantOfAOneDigitZone() {
    typeDecimal("19.5", "-155.5");
    click(R.id.convertDecimal);
    // The dialog comes prefilled with the reference 1000 m east and north of the point (NE).
    String[][] quadrants = {{"238605", "2159064", "800.00"}, {"236605", "2159064", "5600.00"},
        {"236605", "2157064", "4000.00"}, {"238605", "2157064", "2400.00"}};
    // Each row is a reference easting, northing and expected bearing, offset 1000 m from 237605,
    // 2158064: NE 45 degrees = 800, NW 315 = 5600, SW 225 = 4000 and SE 135 = 2400 mils, with
    // 1414.21 m each time.
    for (String[] quadrant : quadrants) {
      AlertDialog dialog = drDialog();
      // Each new dialog is prefilled again from the current point, whatever reference the previous
      // row typed.
      assertEquals("237605 2158064 5Q", dialogText(dialog, R.id.pe, R.id.pn, R.id.zone));
      // The NE row keeps the prefilled reference, which already lies 1000 m east and north.
      if (!quadrant[2].equals("800.00")) {
        ((TextView) dialog.findViewById(R.id.re)).setText(quadrant[0]);
        ((TextView) dialog.findViewById(R.id.rn)).setText(quadrant[1]);
      }
      press(dialog, DialogInterface.BUTTON_POSITIVE);
      assertEquals("DR: " + quadrant[2] + " mils\nDistance: 1414.21 m", text(R.id.dr_result));
    }
  }

  @Test
  public void drawerSwapsPanelsAndSetsTheMapType() {
    drawer(R.id.open_dr);
    drawer(R.id.open_converter);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.converter).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.displacement_dr).getVisibility());
    drawer(R.id.settings);
    assertEquals("Under development", ShadowToast.getTextOfLatestToast());
    drawer(R.id.map_type);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Picking hybrid and confirming must apply the type to both the converter map and the DR map.
    dialog.findViewById(R.id.map_hybrid).performClick();
    press(dialog, DialogInterface.BUTTON_POSITIVE);
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(R.id.map).getMapType());
    assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(R.id.mapdr).getMapType());
  }

  @Test
  public void backLeavesOnlyWithTheDrawerClosed() {
    DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
    // Opened without animation, so the drawer is already open when the first back press comes, and
    // that press must close it instead of leaving.
    drawer.openDrawer(GravityCompat.START, false);
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    drawer.closeDrawer(GravityCompat.START, false); // Robolectric draws no frame to end the closing
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void optionsMenuIsInflated() {
    assertEquals(1, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
  }

  @Test
  public void bannerIsAdded() {
    assertTrue(((ViewGroup) activity.findViewById(R.id.propaganda)).getChildAt(0) instanceof AdView);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private void type(int id, String value) {
    ((TextView) activity.findViewById(id)).setText(value);
  }

  /**
   * Idling the main looper runs whatever the click posted, so the assertions see its results.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private String hemisphere(int id) {
    return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
  }

  /**
   * The six DMS fields and two hemisphere spinners in reading order, for example 23 30 36 S 46 37
   * 48 W.
   */
  private String dms() {
    return text(R.id.latDegree) + " " + text(R.id.latMinute) + " " + text(R.id.latSecond) + " " + hemisphere(R.id.ns)
        + " " + text(R.id.lngDegree) + " " + text(R.id.lngMinute) + " " + text(R.id.lngSecond) + " " + hemisphere(R.id.ew);
  }

  private String decimal() {
    return text(R.id.decimalLat) + " " + text(R.id.decimalLng);
  }

  /**
   * Zone first, then easting and northing, for example 23K 333574 7399077.
   */
  private String utm() {
    return text(R.id.zone) + " " + text(R.id.east) + " " + text(R.id.north);
  }

  /**
   * ns and ew are spinner positions, not letters; position 1 gives S and W.
   */
  private void typeDms(String latDegree, String latMinute, String latSecond, int ns,
      String lngDegree, String lngMinute, String lngSecond, int ew) {
    type(R.id.latDegree, latDegree);
    type(R.id.latMinute, latMinute);
    type(R.id.latSecond, latSecond);
    ((Spinner) activity.findViewById(R.id.ns)).setSelection(ns);
    type(R.id.lngDegree, lngDegree);
    type(R.id.lngMinute, lngMinute);
    type(R.id.lngSecond, lngSecond);
    ((Spinner) activity.findViewById(R.id.ew)).setSelection(ew);
  }

  private void typeDecimal(String lat, String lng) {
    type(R.id.decimalLat, lat);
    type(R.id.decimalLng, lng);
  }

  /**
   * Finds the snackbar's text view in the activity's hierarchy, so it fails with a
   * NullPointerException if no snackbar has been added.
   */
  private String snackbar() {
    return text(android.support.design.R.id.snackbar_text);
  }

  /**
   * map is the converter panel's map and mapdr the DR panel's.
   */
  private GoogleMap map(int id) {
    return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
  }

  /**
   * The converter map's first marker, which the tests treat as the current point; it fails if the
   * map holds no marker.
   */
  private Marker marker() {
    return map(R.id.map).getMarkers().get(0);
  }

  /**
   * A tolerance of 1e-6 degrees is about 0.1 m.
   */
  private static void assertPosition(double lat, double lng, LatLng position) {
    assertEquals(lat, position.latitude, 1e-6);
    assertEquals(lng, position.longitude, 1e-6);
  }

  /**
   * Runs the drawer item as if tapped, then idles the looper so its effects have run.
   */
  private void drawer(int item) {
    ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    shadowOf(getMainLooper()).idle();
  }

  /**
   * Takes the most recent dialog, which must be the one this click opened.
   */
  private AlertDialog drDialog() {
    click(R.id.fabdr);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    shadowOf(getMainLooper()).idle();
  }

  /**
   * Joins the given dialog fields' texts with single spaces and no leading space, for example
   * 237605 2158064 5Q.
   */
  private static String dialogText(AlertDialog dialog, int... ids) {
    StringBuilder text = new StringBuilder();
    for (int id : ids) {
      text.append(text.length() == 0 ? "" : " ").append(((TextView) dialog.findViewById(id)).getText());
    }
    return text.toString();
  }

  /**
   * Builds a status of total GPS satellites numbered 1 to total, the first used of them flagged as
   * used in the fix; signal, elevation and azimuth are fixed at 30, 45 and 90.
   */
  private void satellites(int used, int total) {
    GnssStatus.Builder status = new GnssStatus.Builder();
    for (int i = 1; i <= total; i++) {
      status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= used, false, 0, false, 0);
    }
    device.simulateGnssStatus(status.build());
  }

  /**
   * Sends one GPS location with the given accuracy radius, then advances the looper 2 s so the app
   * handles it; each call spends 2 s of a search's 45.
   */
  private void fix(double lat, double lng, float accuracy) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setAccuracy(accuracy);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    device.simulateLocation(location);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
  }
}
