/*
 * Stand-in for Google Mobile Ads' InterstitialAd: an ad service is not rebuilt here. It reaches
 * no network and never has an ad loaded, so there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

  private String adUnitId;
  private AdListener adListener;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
  }

  public boolean isLoaded() {
    return false;
  }

  public void show() {
  }
}
