/* Stand-in for Google Maps' UiSettings: it keeps the settings that the app gives. */
package com.google.android.gms.maps;

public class UiSettings {

  private boolean allGestures, zoomGestures, zoomControls, compass, indoorLevelPicker;

  public void setAllGesturesEnabled(boolean enabled) {
    allGestures = enabled;
  }

  public void setZoomGesturesEnabled(boolean enabled) {
    zoomGestures = enabled;
  }

  public void setZoomControlsEnabled(boolean enabled) {
    zoomControls = enabled;
  }

  public void setCompassEnabled(boolean enabled) {
    compass = enabled;
  }

  public void setIndoorLevelPickerEnabled(boolean enabled) {
    indoorLevelPicker = enabled;
  }
}
