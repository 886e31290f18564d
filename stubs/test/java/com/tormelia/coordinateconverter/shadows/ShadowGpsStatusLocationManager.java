/*
 * Stand-in for the device's legacy GPS status: Robolectric's LocationManager refuses
 * addGpsStatusListener and getGpsStatus above SDK 30, and the app runs on SDK 35. This shadow
 * keeps the GpsStatus listeners and gives getGpsStatus the satellites of the last status that
 * simulateGnssStatus reported, telling the listeners as a device would.
 */
package com.tormelia.coordinateconverter.shadows;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

  private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<>();
  private GnssStatus lastStatus;

  @Implementation
  protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
    gpsStatusListeners.add(listener);
    return true;
  }

  @Implementation
  protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    gpsStatusListeners.remove(listener);
  }

  @Implementation
  protected GpsStatus getGpsStatus(GpsStatus status) {
    return GpsStatus.create(lastStatus, 0);
  }

  @Override
  public void simulateGnssStatus(GnssStatus status) {
    lastStatus = status;
    super.simulateGnssStatus(status);
    for (GpsStatus.Listener listener : new ArrayList<>(gpsStatusListeners)) {
      listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }
  }
}
