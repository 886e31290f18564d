/*
 * Converts a point between degrees-minutes-seconds, decimal degrees and UTM using the jcoord
 * library, shows it on one map, and computes a direction in mils and a distance between two UTM
 * points drawn on a second map. The fields latLng, location and utm hold the current point. Each
 * input path (typed fields, map long press, marker drag) sets latLng and then runs convertClick; a
 * location fix runs setBetterAccuracy instead. Either way the marker moves, utm is derived and the
 * other fields are filled. A location search registers this activity with the LocationManager and
 * keeps the most accurate fix reported during a 45 second countdown; the countdown, the back key
 * or onDestroy ends it. onCreate must set up the spinners and both maps before setValuesInitials,
 * because that method writes to them.
 */
package com.tormelia.coordinateconverter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Iterator;

import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.UTMRef;

/**
 * The activity is its own LocationListener and GpsStatus.Listener, so startListeners registers
 * this and stopListener removes this.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        LocationListener, GpsStatus.Listener{


	/**
	 * The location-search button. It is hidden while a search runs and shown again when the
	 * countdown finishes or back is pressed.
	 */
	FloatingActionButton fab = null;
	FloatingActionButton fabdr = null;
	/**
	 * map is the converter map and mapdr is the displacement map. Each is filled once by its setUp
	 * method.
	 */
	GoogleMap map, mapdr;
	/**
	 * A jcoord LatLng, not the maps type, holding the current point. Every conversion path assigns
	 * it before convertClick reads it.
	 */
	LatLng latLng = null;
	/**
	 * Location mirror of latLng. writeOnScreen reads its altitude and showControlsInfo reads its
	 * accuracy.
	 */
	Location location = null;
	/**
	 * Last UTM reference. It is overwritten by convertLatLngToUTM, convertUTMToLatLng and
	 * calculateDR, which leaves it at the reference point; enterPointsDRDialog prefills from it.
	 */
	UTMRef utm = null;
	/**
	 * Zoom used when the camera is moved. The camera listener keeps it in step with the user's
	 * zoom, so recentring keeps that zoom.
	 */
	int iZoom = 14;
	int tilt = 0; 
	LocationManager locationManager = null;
	String provider = null;
	/**
	 * Best fix accepted in the current search. null means the next fix is accepted
	 * unconditionally; stopListener resets it.
	 */
	Location myLocationLast = null;
	Marker markerLocation = null;
	/**
	 * usedSatsGeral is the count of satellites used in the fix from the latest GPS status event;
	 * usedSatsGeralLast is that count when the best fix was accepted.
	 */
	int usedSatsGeral = 0, usedSatsGeralLast = 0;
	/**
	 * Minimum time in milliseconds between location updates, passed to requestLocationUpdates
	 * together with the 2 metre minimum distance below.
	 */
	long tempoDeAtualizacao = 2000; 
	float distanciaDeAtualizacao = 2; 
	CountDownTimer cdt = null;
	/**
	 * A search lasts 45000 ms, which is 45 seconds.
	 */
	long timeTotalSearching = 45000;
	/**
	 * beginCdt is the wall-clock start of the countdown; cdtNow is the milliseconds remaining.
	 */
	long beginCdt = 0, cdtNow = 0;
	/**
	 * Text last entered in the displacement dialog, kept between openings. An empty value means
	 * the field is prefilled from utm.
	 */
	String sspe = "", sspn = "", ssre = "", ssrn = "", sspz = "", ssrz = "";
	/**
	 * Mils per degree, 6400/360 ≈ 17.78. For example, 90° × 17.78 = 1600 mils.
	 */
	double FMA = 6400.00/360.00;
  /**
   * pPoint and pRef are the displacement point and reference, converted from UTM in calculateDR.
   */
  LatLng pPoint = null, pRef = null;
  /**
   * pPin, line, circle and polygon hold the most recent overlays of each kind on mapdr, for
   * clearMap to remove.
   */
  Marker pPin = null;
  Polyline line = null;
  Circle circle = null;
  Polygon polygon = null;
  /**
   * Camera bounds framing both displacement points with a margin, set by calculateDR and used by
   * drawMap.
   */
  private LatLngBounds boundsDR = null;

  /**
   * Interstitial shown when the user leaves with back, if it has loaded.
   */
  InterstitialAd mInterstitialAd;
  private AdView adView;

	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
		        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// The spinners need adapters before setValuesInitials selects entries in them.
		setSpinnerNSEW();
		// Both maps must exist before setValuesInitials, because it adds a marker to map.
		setUpMapIfNeeded();
    setUpMapDRIfNeeded();
		setVisibleSearching(View.GONE);
		// Fills every field from the last known location, or from 0,0 when none is available.
		setValuesInitials();
		setClickListener();
    initInterstitialAds();
    getAdView();
    }



	/**
	 * Picks GPS if enabled, otherwise the network provider, and stores it in provider. It returns
	 * true when either is enabled, so the result means "some provider", not GPS only. When neither
	 * is enabled, provider keeps its previous value (null at start), and the settings dialog
	 * appears only if showGPSSetup is true.
	 */
	public boolean setBestProvider(boolean showGPSSetup) {
		boolean gpsProvider = false;
		// Also caches locationManager, which getLastKnownLocation and onGpsStatusChanged use
		// later.
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
			gpsProvider = true;
		} else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
			gpsProvider = true;
		} else {
			if (showGPSSetup == true) {
				showGPSDisabledAlertToUser();
			}
		}
    return gpsProvider;
	}



	/**
	 * Offers to open the system location settings. Cancel dismisses the dialog with a toast. Any
	 * exception while building or showing the dialog is swallowed, so nothing is shown.
	 */
	private void showGPSDisabledAlertToUser(){
		try{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("GPS")
					.setMessage("GPS is disabled on your device. Would you like to enable it?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("GPS configuration", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(callGPSSettingIntent);
						}
					});
			alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
					Toast.makeText(MainActivity.this, "Enable the GPS to use this functionality", Toast.LENGTH_LONG).show();
				}
			});
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
		}
		catch(Exception e)
		{
		}
	}



	private void setClickListener() {
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A search starts only when a provider is enabled; otherwise setBestProvider has
				// already offered the settings dialog.
				if (setBestProvider(true) == true) {
					Snackbar.make(view, "Wait! " + getResources().getString(R.string.searching), Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
					// The overlay is shown and the button hidden before the listeners start. The
					// countdown's onFinish reverses these steps, so the two must stay paired.
					setVisibleSearching(View.VISIBLE);
					setVisibleFab(View.GONE);
					startListeners();
					startCountStopListener();
				}
			}
		});

    fabdr = (FloatingActionButton) findViewById(R.id.fabdr);
    fabdr.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        enterPointsDRDialog();
      }
    });




		RelativeLayout searching = (RelativeLayout) findViewById(R.id.searching);
		// Swallows clicks so the overlay blocks the views beneath it
		searching.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});


		// Each conversion button routes through one of the OnClickListener fields declared below.
		FloatingActionButton convert = (FloatingActionButton) findViewById(R.id.convert);
		convert.setOnClickListener(convertListener);

		FloatingActionButton convertDecimal = (FloatingActionButton) findViewById(R.id.convertDecimal);
		convertDecimal.setOnClickListener(convertDecimalListener);

		FloatingActionButton convertUTM = (FloatingActionButton) findViewById(R.id.convertUTM);
		convertUTM.setOnClickListener(convertUTMListener);
	}



  /**
   * Shows the displacement input dialog. OK runs calculateDR, and any exception it throws, such as
   * from an empty or non-numeric field, becomes a toast.
   */
  private void enterPointsDRDialog(){
    try{
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      LayoutInflater inflater = getLayoutInflater();
      builder.setCancelable(true);
      builder.setView(inflater.inflate(R.layout.dialog_points_dr, null))
          .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              Dialog f = (Dialog) dialog;
              try {
                calculateDR(f);
              } catch (Exception e) {
                Toast.makeText(MainActivity.this, "Please, fill all fields", Toast.LENGTH_LONG).show();
              }
            }
          })
          .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });
      AlertDialog dialog = builder.create();
      dialog.show();

      // The dialog's views exist only after show(), so the fields are filled here rather than
      // before.
      EditText tempValue = (EditText) dialog.findViewById(R.id.pe);
      // With no saved text and a known utm, the point defaults to the current easting and northing
      // truncated to whole metres. The reference defaults to 1000 m east and 1000 m north of it;
      // for example, easting 712345.8 gives "712345" and "713345".
      if(sspe.equals("") & (utm != null)){sspe = String.valueOf((int) utm.getEasting());}
      tempValue.setText(sspe);

      tempValue = (EditText) dialog.findViewById(R.id.pn);
      if(sspn.equals("") & (utm != null)){sspn = String.valueOf((int) utm.getNorthing());}
      tempValue.setText(sspn);

      tempValue = (EditText) dialog.findViewById(R.id.re);
      if(ssre.equals("") & (utm != null)){ssre = String.valueOf(((int)utm.getEasting())+1000);}
      tempValue.setText(ssre);

      tempValue = (EditText) dialog.findViewById(R.id.rn);
      if(ssrn.equals("") & (utm != null)){ssrn = String.valueOf(((int)utm.getNorthing())+1000);}
      tempValue.setText(ssrn);

      tempValue = (EditText) dialog.findViewById(R.id.zone);
      // The zone becomes the number followed by the band letter, such as 23 and 'K' giving "23K",
      // the form calculateDR parses.
      if(ssrz.equals("") & (utm != null)){ssrz = String.valueOf(utm.getLngZone())+utm.getLatZone();}
      tempValue.setText(ssrz);

    }
    catch(Exception e) {
    }
  }


  /**
   * Reads the point, the reference and one zone for both, then computes the direction from point
   * to reference as a bearing in mils and the grid distance in metres, and draws them on mapdr.
   */
  private void calculateDR(Dialog f){

    EditText spe = (EditText) f.findViewById(R.id.pe);
    EditText spn = (EditText) f.findViewById(R.id.pn);
    EditText sre = (EditText) f.findViewById(R.id.re);
    EditText srn = (EditText) f.findViewById(R.id.rn);
    EditText srz = (EditText) f.findViewById(R.id.zone);

    // The raw text is saved before parsing, so even input that fails to parse reappears the next
    // time the dialog opens.
    sspe = spe.getText().toString();
    sspn = spn.getText().toString();
    ssre = sre.getText().toString();
    ssrn = srn.getText().toString();
    ssrz = srz.getText().toString();

    // Coordinates are rounded to whole metres before any arithmetic.
    double pe = Math.round( Double.parseDouble(sspe) );
    double pn = Math.round( Double.parseDouble(sspn) );
    double re = Math.round( Double.parseDouble(ssre) );
    double rn = Math.round( Double.parseDouble(ssrn) );
    // The zone text is the zone number followed by the latitude band letter, such as "23K" or
    // "5Q".
    char z = srz.getText().toString().charAt(srz.length() - 1);
    // The single trailing character is the band and the rest is the zone number: "23K" gives 'K'
    // and 23. Empty text makes charAt throw, which the dialog's OK handler turns into a toast.
    int zz = Integer.parseInt(srz.getText().toString().substring(0, srz.length() - 1));

    // The quadrant is where the reference lies relative to the point. dife and difn are always
    // non-negative differences. An equal easting counts as east and an equal northing as north.
    int quadrante = 0;
    double dife = 0, difn = 0;
    if((re >= pe) && (rn >= pn)){
      quadrante = 1; //NE
      dife = re - pe;
      difn = rn - pn;
    }
    else if((re < pe)
        && (rn >= pn)){
      quadrante = 2; //NW
      dife = pe - re;
      difn = rn - pn;
    }
    else if((re < pe)
        && (rn < pn)){
      quadrante = 3; //SW
      dife = pe - re;
      difn = pn - rn;
    }
    else if((re >= pe)
        && (rn < pn)){
      quadrante = 4; //SE
      dife = re - pe;
      difn = pn - rn;
    }

    // Euclidean distance on the UTM grid in metres: dife 1000 and difn 1000 give 1414.21 m.
    double distancia = Math.hypot(dife, difn);
    // Angle from the north-south axis, 0 to 90°: 1000/1000 gives 45°. difn 0 with dife > 0 gives
    // atan(+∞) = 90°. Identical points give 0/0, so the angle is NaN.
    double grau = Math.toDegrees(Math.atan(dife/difn));



    // Both points use the same zone and band. After this, utm refers to the reference point.
    utm = new UTMRef(pe, pn, z, zz);
    pPoint = utm.toLatLng();

    utm = new UTMRef(re, rn, z, zz);
    pRef = utm.toLatLng();

    // Margins of the camera bounds around both points
    double latDif = 0, lngDif =0, v = 0;
    // The bounds margin is a fifth of each span; a 0.02° latitude span gives 0.004°.
    v = (pPoint.getLat()>=pRef.getLat()) ? pPoint.getLat()-pRef.getLat() : pRef.getLat()-pPoint.getLat();
    latDif = v/5.00;
    v = (pPoint.getLng()>=pRef.getLng()) ? pPoint.getLng()-pRef.getLng() : pRef.getLng()-pPoint.getLng();
    lngDif = v/5.00;

    // Turns the quadrant angle into a bearing clockwise from north: NE keeps 45°, NW gives 315°,
    // SW gives 225°, SE gives 135°. Each branch also chooses which point supplies the south-west
    // and north-east corners of the bounds.
    if(quadrante == 2){
      grau = (360.00 - grau);
      boundsDR = new LatLngBounds(
          new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-latDif, pRef.getLng()-lngDif), // SW bounds
          new com.google.android.gms.maps.model.LatLng(pRef.getLat()+latDif, pPoint.getLng()+lngDif)  // NE bounds
      );
    }
    else if(quadrante == 3){
      grau = 180.00 + grau;
      boundsDR = new LatLngBounds(
          new com.google.android.gms.maps.model.LatLng(pRef.getLat()-latDif, pRef.getLng()-lngDif), // SW bounds
          new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+latDif, pPoint.getLng()+lngDif)  // NE bounds
      );
    }
    else if(quadrante == 4){
      grau = (180.00 - grau);
      boundsDR = new LatLngBounds(
          new com.google.android.gms.maps.model.LatLng(pRef.getLat()-latDif, pPoint.getLng()-lngDif), // SW bounds
          new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+latDif, pRef.getLng()+lngDif)  // NE bounds
      );
    }
    else{
      boundsDR = new LatLngBounds(
          new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-latDif, pPoint.getLng()-lngDif), // SW bounds
          new com.google.android.gms.maps.model.LatLng(pRef.getLat()+latDif, pRef.getLng()+lngDif)  // NE bounds
      );
    }

    // 45° × 17.78 ≈ 800 mils; 315° ≈ 5600 mils.
    double mils = grau * FMA;
    // mapdr.clear removes every overlay. The windrose is then drawn before the markers, line,
    // result text and camera move.
    mapdr.clear();
    clearMap();
    drawWindrose(distancia);
    drawMap(mils, distancia);
  }



  /**
   * Each field holds only the last overlay of its kind, so earlier overlays are removed by
   * mapdr.clear in calculateDR.
   */
  private void clearMap() {
    if(pPin != null) pPin.remove();
    if(line != null) line.remove();
    if(circle != null) circle.remove();
    if(polygon != null) polygon.remove();
  }



  /**
   * Adds the point and reference markers and a straight blue line between them, writes the result
   * text, shows the result box and frames boundsDR. It does nothing if mapdr is null.
   */
  private void drawMap(double mils, double distancia){

    if(mapdr != null) {
      pPin = mapdr.addMarker(new MarkerOptions()
          .position(new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()))
          .title("Point")
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green_p_small))
      );
      // pPin is reassigned here, so it ends up holding the reference marker.
      pPin = mapdr.addMarker(new MarkerOptions()
          .position(new com.google.android.gms.maps.model.LatLng(pRef.getLat(), pRef.getLng()))
          .title("Reference")
          .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_r_small))
      );

      line = mapdr.addPolyline(new PolylineOptions()
          .add(
              new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
              new com.google.android.gms.maps.model.LatLng(pRef.getLat(), pRef.getLng())
          )
          .width(6)
          .color(Color.BLUE)
          .geodesic(false))
      ;

      TextView result_dr = (TextView) findViewById(R.id.dr_result);
      // Two decimals in the default locale; for example, "DR: 800.00 mils" and "Distance: 1414.21
      // m".
      result_dr.setText("DR: "+String.format("%.2f", mils)+" mils" +
          "\nDistance: "+String.format("%.2f",distancia)+" m");

      RelativeLayout boxDrInfo = (RelativeLayout) findViewById(R.id.dr_info);
      boxDrInfo.setVisibility(View.VISIBLE);

      mapdr.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsDR, 0));

    }
  }



  /**
   * Draws a compass star centred on pPoint, sized from the degree span between the two points.
   */
  private void drawWindrose(double distancia){
    //WINDROSE
    int lineWidth = 3;
    int fillColor = Color.argb(90, 180, 180, 180);
    int transColor = Color.argb(90,230,230,230);

    double difLat = 0, diflng = 0;
    if(pPoint.getLat()>=pRef.getLat())
      difLat = pPoint.getLat() - pRef.getLat();
    else
      difLat = pRef.getLat() - pPoint.getLat();
    if(pPoint.getLng()>=pRef.getLng())
      diflng = pPoint.getLng() - pRef.getLng();
    else
      diflng = pRef.getLng() - pPoint.getLng();
    // hypLatLng is the straight-line span in degrees. Arms reach 1.25 times it, and the inner
    // vertices sit hyp/5/√2 along each diagonal: hyp 0.01 gives arms of 0.0125 and an inner offset
    // of ≈ 0.00141.
    double hypLatLng = Math.sqrt(Math.pow(difLat, 2) + Math.pow(diflng, 2));
    double valWR = hypLatLng+hypLatLng/4.00;
    double valWR4 = (hypLatLng/5.00)/Math.sqrt(2);

    //Star
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()+valWR),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR4, pPoint.getLng()+valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(fillColor));
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()+valWR),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-valWR4, pPoint.getLng()+valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(transColor));
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR, pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR4, pPoint.getLng()-valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(fillColor));
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR, pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR4, pPoint.getLng()+valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(transColor));
    // Marks the tip of the north arm.
    pPin = mapdr.addMarker(new MarkerOptions()
        .position(new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR, pPoint.getLng()))
        .title("North Reference")
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_n))
    );
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()-valWR),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-valWR4, pPoint.getLng()-valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(fillColor));
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()-valWR),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()+valWR4, pPoint.getLng()-valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(transColor));
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-valWR, pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-valWR4, pPoint.getLng()+valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(fillColor));
    polygon = mapdr.addPolygon(new PolygonOptions()
        .add(
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat(), pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-valWR, pPoint.getLng()),
            new com.google.android.gms.maps.model.LatLng(pPoint.getLat()-valWR4, pPoint.getLng()-valWR4))
        .strokeWidth(lineWidth)
        .strokeColor(fillColor)
        .fillColor(transColor));
  }



  /**
   * Runs the 45 s search countdown, updating the remaining-time text each second and ending the
   * search at the end.
   */
  private void startCountStopListener() {
		beginCdt = System.currentTimeMillis();
		cdt = new CountDownTimer(timeTotalSearching, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Remaining time comes from the wall clock, not millisUntilFinished: 12300 ms
				// elapsed gives 32700.
				cdtNow = timeTotalSearching - (System.currentTimeMillis()-beginCdt);
				writeTimeToStop(cdtNow);
			}

			@Override
			public void onFinish() {
				cdtNow = timeTotalSearching - (System.currentTimeMillis() - beginCdt);
				writeTimeToStop(cdtNow);
				// Finishing removes the listeners, hides the overlay and restores the button,
				// reversing the fab click.
				stopListener();
				setVisibleSearching(View.GONE);
				setVisibleFab(View.VISIBLE);
			}
		}.start();
	}



	private void writeTimeToStop(long cdtNow) {
		TextView countSearching = (TextView) findViewById(R.id.countSearching);
		// cdtNow / 1000 is integer division on a long, so 32700 becomes 32 before floor, and the
		// text shows "32" plus the seconds word.
		countSearching.setText(String.format("%.0f",Math.floor(cdtNow / 1000))+" "+
								getResources().getString(R.string.seconds));
	}



	/**
	 * Blanks the UTM and degree-minute-second fields using the empty string resource.
	 */
	private void clearAllFields(){
		TextView east = (TextView) findViewById(R.id.east);
		TextView north = (TextView) findViewById(R.id.north);
		TextView height = (TextView) findViewById(R.id.height);
		EditText latDegree = (EditText) findViewById(R.id.latDegree);
		EditText latMinute = (EditText) findViewById(R.id.latMinute);
		EditText latSecond = (EditText) findViewById(R.id.latSecond);
		EditText lngDegree = (EditText) findViewById(R.id.lngDegree);
		EditText lngMinute = (EditText) findViewById(R.id.lngMinute);
		EditText lngSecond = (EditText) findViewById(R.id.lngSecond);

		east.setText(getResources().getString(R.string.empty));
		north.setText(getResources().getString(R.string.empty));
		height.setText(getResources().getString(R.string.empty));
		latDegree.setText(getResources().getString(R.string.empty));
		latMinute.setText(getResources().getString(R.string.empty));
		latSecond.setText(getResources().getString(R.string.empty));
		lngDegree.setText(getResources().getString(R.string.empty));
		lngMinute.setText(getResources().getString(R.string.empty));
		lngSecond.setText(getResources().getString(R.string.empty));
	}



	/**
	 * Shared last step of every conversion, and it requires latLng to be set. It hides the
	 * accuracy panel, rebuilds location and the marker from latLng, derives utm and writes the UTM
	 * fields.
	 */
	private void convertClick(String title){
		showControlsInfo(false);
		setLocation(title); //moves the location marker on the map
		convertLatLngToUTM();
		writeOnScreen();
	}



	/**
	 * Writes easting and northing rounded to whole metres and the zone as number plus band, such
	 * as "23K", the form the UTM parsers read back.
	 */
	@SuppressWarnings("static-access")
	private void writeOnScreen() {
		TextView east = (TextView) findViewById(R.id.east);
		TextView north = (TextView) findViewById(R.id.north);
		TextView height = (TextView) findViewById(R.id.height);
		TextView zone = (TextView) findViewById(R.id.zone);

		east.setText(Integer.toString((int) Math.round(utm.getEasting())));
		north.setText(Integer.toString((int) Math.round(utm.getNorthing())));
		// An altitude of exactly 0 shows "---". Locations built by setLocation carry no altitude,
		// so only fixes from setBetterAccuracy can show a height.
		if (location.getAltitude() != 0) {
			height.setText(Integer.toString((int) Math.round(location.getAltitude())));
		} else {
			height.setText("---");
		}
		zone.setText(Integer.toString(utm.getLngZone()) + utm.getLatZone());
	}



	/**
	 * Expects the eight-entry array from getLatLng. Minus signs are stripped because the
	 * hemisphere goes to the spinners, with position 0 taken as N/E and 1 as S/W.
	 */
	private void setDegreeValues(String[] aLatLng) {
		EditText latDegree = (EditText) findViewById(R.id.latDegree);
		EditText latMinute = (EditText) findViewById(R.id.latMinute);
		EditText latSecond = (EditText) findViewById(R.id.latSecond);
		Spinner ns = (Spinner) findViewById(R.id.ns);
		EditText lngDegree = (EditText) findViewById(R.id.lngDegree);
		EditText lngMinute = (EditText) findViewById(R.id.lngMinute);
		EditText lngSecond = (EditText) findViewById(R.id.lngSecond);
		Spinner ew = (Spinner) findViewById(R.id.ew);

		latDegree.setText(aLatLng[0].replace("-", ""));
		latMinute.setText(aLatLng[1]);
		latSecond.setText(aLatLng[2]);
		ns.setSelection(0); //N
		if (aLatLng[3].equals("S")) {
			ns.setSelection(1);
		}
		lngDegree.setText(aLatLng[4].replace("-", ""));
		lngMinute.setText(aLatLng[5]);
		lngSecond.setText(aLatLng[6]);
		ew.setSelection(0);//E
		if (aLatLng[7].equals("W")) {
			ew.setSelection(1);
		}
	}



	/**
	 * Shows the same eight-entry array on the search overlay, with the degree, minute and second
	 * symbols from resources followed by the hemisphere letter.
	 */
	private void writeOnScreenSearching(String[] aLatLng) {
		TextView latSearching = (TextView) findViewById(R.id.latSearching);
		TextView lngSearching = (TextView) findViewById(R.id.lngSearching);

		latSearching.setText(aLatLng[0].replace("-", "") + getResources().getString(R.string.grausSymbol) + "  " + aLatLng[1]
									+ getResources().getString(R.string.minuteSymbol) + "  " + aLatLng[2]
									+ getResources().getString(R.string.secondSymbol) + "  " + aLatLng[3]);
		lngSearching.setText(aLatLng[4].replace("-", "") + getResources().getString(R.string.grausSymbol) + "  " + aLatLng[5]
									+ getResources().getString(R.string.minuteSymbol) + "  " + aLatLng[6]
									+ getResources().getString(R.string.secondSymbol) + "  " + aLatLng[7]);
	}



	/**
	 * The new Location has no provider, accuracy or altitude; only the coordinates from latLng are
	 * copied.
	 */
	private void setLocation(String title){
		location = new Location("");
		location.setLatitude(latLng.getLat());
		location.setLongitude(latLng.getLng());

		addMarkerCustom(title, "");
	}



	public void convertLatLngToUTM(){
		// jcoord picks the zone and band from the point itself.
		utm = latLng.toUTMRef();
	}



	/**
	 * Reads the degree-minute-second fields and the hemisphere spinners into signed decimal
	 * degrees, and also writes the decimal fields.
	 */
	private LatLng convertLatLngToDecimal() {
		EditText latDegree = (EditText) findViewById(R.id.latDegree);
		EditText latMinute = (EditText) findViewById(R.id.latMinute);
		EditText latSecond = (EditText) findViewById(R.id.latSecond);
		EditText lngDegree = (EditText) findViewById(R.id.lngDegree);
		EditText lngMinute = (EditText) findViewById(R.id.lngMinute);
		EditText lngSecond = (EditText) findViewById(R.id.lngSecond);

		// Degrees parse as an integer, so "23.5" throws NumberFormatException. A comma is accepted
		// only in the seconds fields.
		double lat = Integer.parseInt(latDegree.getText().toString());
		lat += Double.parseDouble(latMinute.getText().toString()) / 60;
		lat += Double.parseDouble(latSecond.getText().toString().replace(",", ".")) / 3600;
		double lng = Integer.parseInt(lngDegree.getText().toString());
		lng += Double.parseDouble(lngMinute.getText().toString()) / 60;
		lng += Double.parseDouble(lngSecond.getText().toString().replace(",", ".")) / 3600;

		Spinner ns = (Spinner) findViewById(R.id.ns);
		// Example: 23° 32' 51.24" S is 23 + 0.5333333 + 0.0142333, negated to -23.5475667.
		if (ns.getSelectedItem().toString().equals("S")) {
			lat *= -1;
		}
		Spinner ew = (Spinner) findViewById(R.id.ew);
		if (ew.getSelectedItem().toString().equals("W")) {
			lng *= -1;
		}
		TextView decimalLat = (TextView) findViewById(R.id.decimalLat);
		// Seven decimals in the default locale. Callers that ignore the return value call this
		// method for these two writes.
		decimalLat.setText(String.format("%.7f", lat));
		TextView decimalLng = (TextView) findViewById(R.id.decimalLng);
		decimalLng.setText(String.format("%.7f", lng));



		return new LatLng(lat, lng);
	}



	/**
	 * Parses the decimal fields, accepting commas, then sets the spinners from the signs and
	 * splits the absolute values into degrees, minutes and seconds.
	 */
	private LatLng convertDecimalToLatLng() {
		EditText decimalLat = (EditText) findViewById(R.id.decimalLat);
		EditText decimalLng = (EditText) findViewById(R.id.decimalLng);
		Spinner ns = (Spinner) findViewById(R.id.ns);
		Spinner ew = (Spinner) findViewById(R.id.ew);

		String sLat = decimalLat.getText().toString();
		String sLon = decimalLng.getText().toString();
		sLat = sLat.replace(",",".");
		sLon = sLon.replace(",",".");

		// This local latLng hides the field; callers assign the result themselves.
		LatLng latLng = new LatLng(Double.parseDouble(sLat), Double.parseDouble(sLon));

		Double l = latLng.getLat();
		if(l < 0){
			l = l * -1;
			ns.setSelection(1);
		}
		else{
			ns.setSelection(0);
		}
		// Example: 23.5475667 gives 23°, then 0.5475667 × 60 = 32.854 gives 32', then 0.854 × 60 ≈
		// 51.24012". Seconds are shown to five decimals.
		int grau = (int) Math.floor(l);
		l = (l - (grau))*60;
		int min = (int) Math.floor(l);
		l = (l - (min))*60;
		EditText latDegree = (EditText) findViewById(R.id.latDegree);
		EditText latMinute = (EditText) findViewById(R.id.latMinute);
		EditText latSecond = (EditText) findViewById(R.id.latSecond);
		latDegree.setText(Integer.toString(grau));
		latMinute.setText(Integer.toString(min));
		latSecond.setText(String.format("%.5f",l));

		l = latLng.getLng();
		if(l < 0){
			l = l * -1;
			ew.setSelection(1);
		}
		else{
			ew.setSelection(0);
		}
		grau = (int) Math.floor(l);
		l = (l - (grau))*60;
		min = (int) Math.floor(l);
		l = (l - (min))*60;
		EditText lngDegree = (EditText) findViewById(R.id.lngDegree);
		EditText lngMinute = (EditText) findViewById(R.id.lngMinute);
		EditText lngSecond = (EditText) findViewById(R.id.lngSecond);
		lngDegree.setText(Integer.toString(grau));
		lngMinute.setText(Integer.toString(min));
		lngSecond.setText(String.format("%.5f",l));

		return latLng;
	}



	/**
	 * Parses the UTM fields, sets utm and the field latLng directly, and writes the decimal
	 * fields. The degree fields are left for the caller to update.
	 */
	private void convertUTMToLatLng() {
		EditText east = (EditText) findViewById(R.id.east);
		EditText north = (EditText) findViewById(R.id.north);
		EditText zone = (EditText) findViewById(R.id.zone);
		// This is the same zone rule as in calculateDR: the zone number, then the band letter last.
		char z = zone.getText().toString().charAt(zone.length() - 1);
		int zz = Integer.parseInt(zone.getText().toString().substring(0, zone.length() - 1));
		utm = new UTMRef(Double.parseDouble(east.getText().toString())
				, Double.parseDouble(north.getText().toString())
				, z, zz);
		latLng = utm.toLatLng();

		EditText decimalLat = (EditText) findViewById(R.id.decimalLat);
		EditText decimalLng = (EditText) findViewById(R.id.decimalLng);
		decimalLat.setText(String.format("%.7f", latLng.getLat()));
		decimalLng.setText(String.format("%.7f", latLng.getLng()));
	}



	/**
	 * Converts from degrees, minutes and seconds. All six fields must be non-blank, and a parse
	 * failure shows the same message as an empty field.
	 */
	private OnClickListener convertListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText latDegree = (EditText) findViewById(R.id.latDegree);
			EditText latMinute = (EditText) findViewById(R.id.latMinute);
			EditText latSecond = (EditText) findViewById(R.id.latSecond);
			EditText lngDegree = (EditText) findViewById(R.id.lngDegree);
			EditText lngMinute = (EditText) findViewById(R.id.lngMinute);
			EditText lngSecond = (EditText) findViewById(R.id.lngSecond);

			if (latDegree.getText().toString().trim().equals("")
					|| latMinute.getText().toString().trim().equals("")
					|| latSecond.getText().toString().trim().equals("")
					|| lngDegree.getText().toString().trim().equals("")
					|| lngMinute.getText().toString().trim().equals("")
					|| lngSecond.getText().toString().trim().equals("")) {
				Snackbar.make(v, "Please, fill all fields", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			} else {
				try {
					latLng = convertLatLngToDecimal();
				} catch (NumberFormatException e) {
					Snackbar.make(v, "Please, fill all fields", Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
					return;
				}
				if (latLng != null) {
					Snackbar.make(v, "Converted! ", Snackbar.LENGTH_SHORT)
							.setAction("Action", null).show();
					convertClick("Your conversion");
				}
			}
		}
	};



	/**
	 * Converts from decimal degrees, which also rewrites the degree-minute-second fields and
	 * spinners.
	 */
	private OnClickListener convertDecimalListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText decimalLat = (EditText) findViewById(R.id.decimalLat);
			EditText decimalLng = (EditText) findViewById(R.id.decimalLng);

			if (decimalLat.getText().toString().trim().equals("")
					|| decimalLng.getText().toString().trim().equals(""))
			{
				Snackbar.make(v, "Please, fill all fields", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			} else {
				try {
					latLng = convertDecimalToLatLng();
				} catch (NumberFormatException e) {
					Snackbar.make(v, "Please, fill all fields", Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
					return;
				}
				if (latLng != null) {
					Snackbar.make(v, "Converted! ", Snackbar.LENGTH_SHORT)
							.setAction("Action", null).show();
					convertClick("Your conversion");
				}
			}
		}
	};



	/**
	 * Converts from UTM.
	 */
	private OnClickListener convertUTMListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText east = (EditText) findViewById(R.id.east);
			EditText north = (EditText) findViewById(R.id.north);
			EditText zone = (EditText) findViewById(R.id.zone);

			if (east.getText().toString().trim().equals("")
					|| north.getText().toString().trim().equals("")
					|| zone.getText().toString().trim().equals("")) {
				Snackbar.make(v, "Please, fill all fields", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			} else {
				try {
					convertUTMToLatLng();
				} catch (NumberFormatException e) {
					Snackbar.make(v, "Please, fill all fields", Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();
					return;
				}
				// Reads back the decimal fields that convertUTMToLatLng just wrote, so the
				// degree-minute-second fields and spinners follow.
				latLng = convertDecimalToLatLng();
				if (latLng != null) {
					Snackbar.make(v, "Converted! ", Snackbar.LENGTH_SHORT)
							.setAction("Action", null).show();
					convertClick("Your conversion");
				}
			}
		}
	};



    /**
     * A latitude or longitude of exactly 0 counts as N or E.
     */
    private String[] getLatLng( Location location ) {
    	String ns = "N";
    	if(location.getLatitude() >= 0){
    		ns = "N";
    	}
    	else{
    		ns = "S";
    	}
    	String ew = "E";
    	if(location.getLongitude() >= 0){
    		ew = "E";
    	}
    	else{
    		ew = "W";
    	}

    	// Location.convert gives "deg:min:sec" with a leading "-" for south and west.
    	// The result always has eight entries: lat degrees, lat minutes, lat seconds, N/S, then
    	// lng degrees, lng minutes, lng seconds, E/W. setDegreeValues and writeOnScreenSearching
    	// index into this layout.
    	String[] latLngLocal = (Location.convert(location.getLatitude(), Location.FORMAT_SECONDS) + ":"
                                + ns + ":"
                                + Location.convert(location.getLongitude(), Location.FORMAT_SECONDS) + ":"
                                + ew).split(":");

        return latLngLocal;
    }



	/**
	 * Startup fill. It picks a provider without any dialog and registers the listeners only long
	 * enough to read the last known location. When no location is found, it falls back to 0,0
	 * before filling every field.
	 */
	private void setValuesInitials() {
		setBestProvider(false);
		if(provider != null) {
			// The listeners are registered before the last-known-location lookup and removed right
			// after it.
			startListeners();
			getLastKnownLocation();
			stopListener();
		}
		if(latLng == null) {
				latLng = new LatLng(0, 0);
				location = new Location("");
				location.setLatitude(latLng.getLat());
				location.setLongitude(latLng.getLng());
		}

		String aLatLng[] = getLatLng( location );
		setDegreeValues(aLatLng);
		moveAnimeteCamera(map);
		setLocation("Initial point");
		convertLatLngToDecimal();
		convertLatLngToUTM();
		writeOnScreen();
	}



	/**
	 * Attaches the NS and EW arrays to the spinners and selects position 1 in both;
	 * setValuesInitials later overwrites this.
	 */
	private void setSpinnerNSEW() {
		Spinner ns = (Spinner) findViewById(R.id.ns);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.NS, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ns.setAdapter(adapter);
		ns.setSelection(1);

		Spinner ew = (Spinner) findViewById(R.id.ew);
		adapter = ArrayAdapter.createFromResource(this,
				R.array.EW, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ew.setAdapter(adapter);
		ew.setSelection(1);
	}



	/**
	 * Requires locationManager and provider to be set. It falls back to the map's my-location
	 * layer, and when both sources are null, latLng and location stay as they were.
	 */
	public void getLastKnownLocation() {
			Location loc = locationManager.getLastKnownLocation(provider);
			if(loc != null){
				latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
				location = loc;
			}
			else{
				loc = map.getMyLocation();
				if(loc != null){
					latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
					location = loc;
				}
			}
	}



	/**
	 * Keeps a single draggable location marker on map, replacing any previous one, and omits an
	 * empty title or snippet.
	 */
	private void addMarkerCustom(String title, String snippet) {
		if(markerLocation != null){
				markerLocation.remove();
		}
		com.google.android.gms.maps.model.LatLng latLngLocal = new com.google.android.gms.maps.model.LatLng(
								latLng.getLat()
                        ,latLng.getLng());

		MarkerOptions markerOptions = new MarkerOptions()
				.position( latLngLocal )
				.draggable(true);

		if(!title.equals("")) {
			markerOptions.title(title);
		}
		if(!snippet.equals("")) {
			markerOptions.snippet(snippet);
		}

		markerLocation = map.addMarker(markerOptions);

		moveAnimeteCamera(map);
	}



	private void setUpMapIfNeeded() {
		if (map == null) {
			// getMap returns the map synchronously, so the calls below assume the fragment's map
			// is ready.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			map.setMyLocationEnabled(true);

			UiSettings settings = map.getUiSettings();
			settings.setAllGesturesEnabled(true);
			settings.setZoomGesturesEnabled(true);
			settings.setZoomControlsEnabled(true);
			settings.setCompassEnabled(true);
			settings.setIndoorLevelPickerEnabled(true);

			// A long press and the end of a marker drag run the same sequence: set latLng and
			// location, fill the overlay and degree fields, write the decimal fields, then
			// convertClick.
			map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(com.google.android.gms.maps.model.LatLng latLngLocal) {
					latLng = new LatLng( latLngLocal.latitude
							,latLngLocal.longitude);

					location = new Location("");
					location.setLatitude(latLng.getLat());
					location.setLongitude(latLng.getLng());
					String alatLng[] = getLatLng(location);
					writeOnScreenSearching(alatLng);
					setDegreeValues(alatLng);
					convertLatLngToDecimal();
					convertClick("Location selected");
					showControlsInfo(false);
				}
			});

			map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
				@Override
				public void onMarkerDragStart(Marker marker) {

				}

				@Override
				public void onMarkerDragEnd(Marker marker) {
					// markerLocation is the only marker added to this map, so its position is the
					// dragged one.
					com.google.android.gms.maps.model.LatLng position = markerLocation.getPosition();
					latLng = new LatLng( position.latitude
							,position.longitude);
					location = new Location("");
					location.setLatitude(latLng.getLat());
					location.setLongitude(latLng.getLng());
					String alatLng[] = getLatLng(location);
					writeOnScreenSearching(alatLng);
					setDegreeValues(alatLng);
					convertLatLngToDecimal();
					convertClick("Location selected");
					showControlsInfo(false);
				}

				@Override
				public void onMarkerDrag(Marker marker) {

				}
			});
		}
	}



	/**
	 * The displacement map gets gestures and controls but no my-location layer and no listeners.
	 */
	private void setUpMapDRIfNeeded() {
		if (mapdr == null) {
			mapdr = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapdr)).getMap();
			mapdr.setMyLocationEnabled(false);

			UiSettings settings = mapdr.getUiSettings();
			settings.setAllGesturesEnabled(true);
			settings.setZoomGesturesEnabled(true);
			settings.setZoomControlsEnabled(true);
			settings.setCompassEnabled(true);
			settings.setIndoorLevelPickerEnabled(true);

		}
	}



	/**
	 * Centres on latLng at the remembered zoom. It also reinstalls the camera listener each time,
	 * replacing the previous one.
	 */
	private void moveAnimeteCamera(GoogleMap mapLocal) {
		if(mapLocal != null){
			mapLocal.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new com.google.android.gms.maps.model.LatLng(
							latLng.getLat()
							,latLng.getLng()), iZoom));

			mapLocal.setOnCameraChangeListener(getCameraChangeListener());
		}
	}



	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// Zoom is truncated, so 15.7 is stored as 15.
				iZoom = (int) position.zoom;
				tilt = (int) position.tilt;
			}
		};
	}



	private void setVisibleSearching(int status){
		RelativeLayout searching = (RelativeLayout) findViewById(R.id.searching);
		searching.setVisibility(status);
	}



	private void setVisibleFab(int status){
		fab.setVisibility(status);
	}



    /**
     * The first back press closes the drawer or cancels a running search; both can happen in the
     * same press. Only when neither was open does it show a loaded interstitial and leave.
     */
    @Override
    public void onBackPressed() {
		boolean exit = true;

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
			exit = false;
		}

		RelativeLayout searching = (RelativeLayout) findViewById(R.id.searching);
		if(searching.getVisibility() == View.VISIBLE) {
			setVisibleSearching(View.GONE);
			setVisibleFab(View.VISIBLE);
			stopListener();
			// The overlay becomes visible only through the search button, which also creates cdt.
			cdt.cancel();
			exit = false;
		}

		if(exit) {
      if (mInterstitialAd.isLoaded()) {
        mInterstitialAd.show();
      }
			super.onBackPressed();
		}
    }



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item is handled here; every selection goes to the superclass.
		return super.onOptionsItemSelected(item);
	}



	/**
	 * Applies the checked type to both maps. If no radio button is checked, the types stay
	 * unchanged.
	 */
	private void changeMapType(Dialog f){
		RadioButton map_normal = (RadioButton) f.findViewById(R.id.map_normal);
		RadioButton map_hybrid = (RadioButton) f.findViewById(R.id.map_hybrid);
		RadioButton map_satelite = (RadioButton) f.findViewById(R.id.map_satelite);
		RadioButton map_terrain = (RadioButton) f.findViewById(R.id.map_terrain);

		if(map_normal.isChecked()){
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      mapdr.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		if(map_hybrid.isChecked()){
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      mapdr.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}
		if(map_satelite.isChecked()){
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
      mapdr.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
		if(map_terrain.isChecked()){
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
      mapdr.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}

  }



	private void chooseMapTypeDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			builder.setCancelable(true);
			builder.setView(inflater.inflate(R.layout.choose_map_type, null))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Dialog f = (Dialog) dialog;
							changeMapType(f);
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
		}
	}



	/**
	 * Switches between the converter and displacement panels, recentring the map shown on latLng,
	 * or opens the map-type dialog. It closes the drawer and returns true for every item.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.open_converter) {
			LinearLayout converter = (LinearLayout) findViewById(R.id.converter);
			converter.setVisibility(View.VISIBLE);
      LinearLayout displacement_dr = (LinearLayout) findViewById(R.id.displacement_dr);
      displacement_dr.setVisibility(View.GONE);
			moveAnimeteCamera(map);
		}
    else if (id == R.id.open_dr) {
      LinearLayout converter = (LinearLayout) findViewById(R.id.converter);
      converter.setVisibility(View.GONE);
      LinearLayout displacement_dr = (LinearLayout) findViewById(R.id.displacement_dr);
      displacement_dr.setVisibility(View.VISIBLE);
      // The displacement map is centred on the converter's point, not on the displacement points.
      moveAnimeteCamera(mapdr);
    }
    else if (id == R.id.settings) {
			Toast.makeText(this, "Under development", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.map_type) {
			chooseMapTypeDialog();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}



	/**
	 * Requires provider to be non-null. Updates arrive at most every 2000 ms or every 2 m and go
	 * to onLocationChanged, and status events go to onGpsStatusChanged.
	 */
	public void startListeners() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(provider, tempoDeAtualizacao, distanciaDeAtualizacao, this);
		locationManager.addGpsStatusListener(this);
	}



	/**
	 * Clearing myLocationLast makes the next search accept its first fix. Removal is skipped when
	 * no manager was obtained.
	 */
	private void stopListener() {
		myLocationLast = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// This stops location updates, GPS status callbacks and the search countdown when the
		// activity is destroyed.
		stopListener();
		// cdt is null until the first search.
		if(cdt != null) cdt.cancel();
	}



	/**
	 * true shows the accuracy of location and the satellites used in the last status event; false
	 * hides the panel and blanks both texts.
	 */
	private void showControlsInfo(boolean status){
		RelativeLayout controls_infos = (RelativeLayout) findViewById(R.id.controls_infos);
		TextView accuracyAfterSeaching = (TextView) findViewById(R.id.accuracyAfterSeaching);
		TextView gpsSatellitesUsedAfterSeaching = (TextView) findViewById(R.id.gpsSatellitesUsedAfterSeaching);

		if(status){
			controls_infos.setVisibility(View.VISIBLE);
			accuracyAfterSeaching.setText(getResources().getString(R.string.accuracy)+" "+
					String.format("%.0f",location.getAccuracy())+" m"
			);
			gpsSatellitesUsedAfterSeaching.setText(getResources().getString(R.string.gps_satelites_used)+" "+String.valueOf(usedSatsGeral));
		}
		else{
			controls_infos.setVisibility(View.GONE);
			accuracyAfterSeaching.setText(getResources().getString(R.string.empty));
			gpsSatellitesUsedAfterSeaching.setText(getResources().getString(R.string.empty));
		}
	}



	/**
	 * Makes an accepted fix the current point. Unlike setLocation, it keeps the provider's
	 * Location with its accuracy and altitude, so the height field can show a value.
	 */
	private void setBetterAccuracy(Location loc) {
		latLng = new LatLng(loc.getLatitude(), loc.getLongitude());

		location = loc;
		TextView accuracy = (TextView) findViewById(R.id.accuracy);
		accuracy.setText("Accuracy: "+String.format("%.0f",location.getAccuracy())+" m");

		String aLatLng[] = getLatLng(loc);
		writeOnScreenSearching(aLatLng);
		setDegreeValues(aLatLng);
		convertLatLngToDecimal();
		// location must already hold the fix, because the panel reads its accuracy.
		showControlsInfo(true);

		addMarkerCustom("Your Location","");
		convertLatLngToUTM();
		writeOnScreen();
	}



	/**
	 * A fix is accepted when it is the first of the search or has a strictly smaller accuracy
	 * radius. It is also accepted with equal accuracy when more satellites are used than at the
	 * last accepted fix. Example: last fix 12 m with 5 satellites; a new 12 m fix with 7
	 * satellites is accepted, and a 15 m fix is rejected.
	 */
	@Override
	public void onLocationChanged(Location location) {
		boolean changeLocation = false;
		if(myLocationLast != null) {
			if (location.getAccuracy() < myLocationLast.getAccuracy()) {
				changeLocation = true;
			} else if (location.getAccuracy() <= myLocationLast.getAccuracy()
					&& usedSatsGeral > usedSatsGeralLast) {
				changeLocation = true;
			}
		} else changeLocation = true;

		if(changeLocation){
			setBetterAccuracy(location);
			myLocationLast = location;
			usedSatsGeralLast = usedSatsGeral;
		}
	}



	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}



	/**
	 * On every status event it counts all listed satellites and those used in the fix. The used
	 * count feeds onLocationChanged and the accuracy panel.
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		GpsStatus xGpsStatus = locationManager.getGpsStatus(null);
		Iterable<GpsSatellite> iSatellites	= xGpsStatus.getSatellites();
		Iterator<GpsSatellite> it			= iSatellites.iterator();
		int totalSats = 0;
		int usedSats = 0;

		while(it.hasNext())
		{
			totalSats++;
			GpsSatellite oSat = it.next();
			if(oSat.usedInFix()){
				usedSats++;
			}
		}

		usedSatsGeral = usedSats;
		TextView nGps = (TextView) findViewById(R.id.nGps);
		nGps.setText("GPS satellites (used/total): " + String.valueOf(usedSats) + "/" + String.valueOf(totalSats));
	}



  //AdView----------------------------------------------------------------------------------------------
  private void getAdView(){
    // Builds a banner ad in code, adds it to the propaganda layout and loads one request.
    adView = new AdView(this);
    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    adView.setAdSize(AdSize.BANNER);

    RelativeLayout layout = (RelativeLayout) findViewById(R.id.propaganda);
    layout.addView(adView);

    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    adView.loadAd(adRequestBuilder.build());
  }



  /**
   * Loads the first interstitial and loads another each time one is closed, so one is ready for
   * the next exit.
   */
  private void initInterstitialAds(){
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        requestNewInterstitial();
      }
    });
    requestNewInterstitial();
  }



  /**
   * Builds an ad request with no targeting and loads it into the interstitial.
   */
  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder().build();
    mInterstitialAd.loadAd(adRequest);
  }
}
