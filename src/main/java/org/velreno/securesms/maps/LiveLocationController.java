/*
 * Tracks the device's location through the Play Services fused provider when it is available, and
 * otherwise through the LocationManager GPS, network and passive providers. It then shares the
 * location with a list of live-location members. Every fix from any source goes through
 * setLastKnownLocation, which measures the distance from the last sent fix and calls
 * changeLiveLocation. That method throttles by time and distance before sendLiveLocation notifies
 * all members and asks the message manager to check the stop schedule when a member's time has run
 * out. Members join through addNewMember. Removing the last member, or disabling any provider,
 * stops location updates and resets the shared state through destroy.
 */
package org.velreno.securesms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.velreno.securesms.components.LiveLocationStatusSender;
import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.MmsDatabase;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.jobmanager.impl.NetworkConstraint;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.ExceptionHandlerUtil;
import org.velreno.securesms.util.LocationUtil;
import org.velreno.securesms.util.ServiceUtil;

/**
 * The GoogleApiClient built in initializeLocationManager reports its connection events back to
 * this instance.
 */
public class LiveLocationController implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  private static final String TAG = "LiveLocationController";

  public LocationManager locationManager = null;
  public LocationRequest locationRequest = null;
  public GoogleApiClient googleApiClient = null;
  /**
   * There is one listener instance per LocationManager provider so that stop can remove each one;
   * all of them feed setLastKnownLocation.
   */
  public final GpsLocationListener gpsLocationListener = new GpsLocationListener();
  public final GpsLocationListener networkLocationListener = new GpsLocationListener();
  public final GpsLocationListener passiveLocationListener = new GpsLocationListener();
  public final FusedLocationListener fusedLocationListener = new FusedLocationListener();
  /**
   * Send thresholds read by changeLiveLocation: the two times are in seconds and the distance is
   * in metres.
   */
  public static long LOCATION_MIN_SEND_TIME = 2; //2sec
  public static long LOCATION_MAX_SEND_TIME = 10; //10sec
  public static float LOCATION_MIN_DISTANCE = 20; //20m

  public Location lastKnownLocation;
  /**
   * A copy of the fix made at the last send; it is the base point for the distance check.
   */
  public Location lastSendLocation;
  public List<LiveLocationObject> liveLocationObjects = new ArrayList<>();
  public LiveLocationMessageManager liveLocationMessageManager;
  public LiveLocationStatusSender liveLocationStatusSender;
  /**
   * -1 means nothing has been sent since construction or terminate; a distance of -1 means no
   * distance has been measured yet.
   */
  public long lastSendTime = -1;
  public float distance = -1;
  public Context context;

  /**
   * These hold the GPS and network state checked at the last send; while both are true,
   * changeLiveLocation sends without checking again.
   */
  public boolean gpsEnabled = true;
  public boolean networkEnabled = true;
  public boolean wasConnectedToPlayServices;
  /**
   * Null means not checked yet, and false forces start onto the LocationManager path.
   */
  public Boolean playServicesAvailable;
  /**
   * Prevents start from registering listeners or connecting twice; callers must clear it before
   * calling start again.
   */
  public boolean started;

  public LiveLocationController(Context context) {
    this.context = context;
    initializeLocationManager();
    initializeLiveLocationStatusSender();
    initializeLiveLocationMessageManager();
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Once this is set, a later onConnectionFailed no longer falls back to LocationManager.
    wasConnectedToPlayServices = true;

    try {
      // Checks whether the device settings can satisfy locationRequest before any fused updates
      // are requested.
      LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
      PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

      result.setResultCallback(locationSettingsResult -> {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
          case LocationSettingsStatusCodes.SUCCESS:
            startFusedLocationRequest(true);
            break;
          case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
            // Only logged: neither fused updates nor the fallback providers are started in this
            // case.
            Log.w(TAG, "RESOLUTION_REQUIRED");
            break;
          case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            // Marks Play Services as unavailable and clears started, so that start takes the
            // LocationManager path instead of returning at once.
            playServicesAvailable = false;
            try {
              googleApiClient.disconnect();
              started = false;
              start();
            } catch (Throwable e) {
              Log.w(TAG, e);
            }
            break;
        }
      });
    } catch (Throwable e) {
      ExceptionHandlerUtil.captureException(e);
    }
  }

  public void onConnectionSuspended(int i) {
  }

  public void onConnectionFailed(ConnectionResult connectionResult) {
    // Falls back only if no connection ever succeeded, and restarts only if start had been
    // requested.
    if (!wasConnectedToPlayServices) {
      playServicesAvailable = false;
      if (started) {
        started = false;
        start();
      }
    }
  }

  public class GpsLocationListener implements LocationListener {
    public void onLocationChanged(Location location) {
      if (location == null) {
        return;
      }

      setLastKnownLocation(location);
    }

    public void onProviderDisabled(String provider) {
      Log.e(TAG, "onProviderDisabled: " + provider);
      // Disabling any single provider ends sharing for every member and stops all updates.
      removeAllMember();
    }

    public void onProviderEnabled(String provider) {
      Log.e(TAG, "onProviderEnabled: " + provider);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
      Log.e(TAG, "onStatusChanged: " + provider);
    }
  }

  public class FusedLocationListener implements com.google.android.gms.location.LocationListener {
    public void onLocationChanged(Location location) {
      if (location == null) {
        return;
      }

      setLastKnownLocation(location);
    }
  }

  public final void initializeLocationManager() {
    Log.e(TAG, "initializeLocationManager");
    // The LocationManager is fetched once, but the client and the request are rebuilt on each
    // call.
    if (locationManager == null) {
      locationManager = ServiceUtil.getLocationManager(ApplicationDependencies.getApplication());
    }

    googleApiClient = new GoogleApiClient.Builder(ApplicationDependencies.getApplication())
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).build();

    locationRequest = new LocationRequest();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Fixes arrive every second, which is finer than the send thresholds; the real throttling
    // happens in changeLiveLocation.
    locationRequest.setInterval(TimeUnit.SECONDS.toMillis(1));
    locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(1));

    start();
  }

  @SuppressLint("MissingPermission")
  public final void start() {
    if (!started) {
      started = true;
      if (checkPlayServices()) {
        try {
          // connect is asynchronous, and onConnected or onConnectionFailed carries on from there.
          // The return skips the LocationManager providers.
          googleApiClient.connect();
          return;
        } catch (Throwable t) {
          Log.i(TAG, "fail to googleApiClient connection", t);
        }
      }

      try {
        // A minimum time of 1 ms and a minimum distance of 0 deliver every fix. Each provider has
        // its own try so that a missing provider or a refused request does not block the others.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, gpsLocationListener);
      } catch (Exception e) {
        Log.i(TAG, "fail to request location update, ignore", e);
      }
      try {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 0, networkLocationListener);
      } catch (Exception e) {
        Log.i(TAG, "fail to request location update, ignore", e);
      }
      try {
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1, 0, passiveLocationListener);
      } catch (Exception e) {
        Log.i(TAG, "fail to request location update, ignore", e);
      }
      // Seeds the state from a cached fix, trying GPS first and the network provider only if GPS
      // returned nothing.
      if (lastKnownLocation == null) {
        try {
          Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          setLastKnownLocation(location);
          if (lastKnownLocation == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            setLastKnownLocation(location);
          }
        } catch (Exception e) {
          Log.i(TAG, "fail to request location update, ignore", e);
        }
      }
    }
  }

  public void destroy() {
    stop();
    terminate();
  }

  @SuppressLint("MissingPermission")
  public final void stop() {
    // Cleared first so that a later start registers again.
    started = false;

    if (checkPlayServices()) {
      try {
        // Errors from the Play Services path are only logged, so the LocationManager listeners
        // below are removed in either case.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, fusedLocationListener);
        googleApiClient.disconnect();
      } catch (Throwable t) {
        Log.i(TAG, "fail to googleApiClient connection", t);
      }
    }

    locationManager.removeUpdates(gpsLocationListener);
    locationManager.removeUpdates(networkLocationListener);
    locationManager.removeUpdates(passiveLocationListener);
  }

  public final boolean checkPlayServices() {
    // The result is computed only while the value is null. Because terminate sets it to false,
    // every start after terminate uses LocationManager.
    if (playServicesAvailable == null) {
      playServicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }
    return playServicesAvailable;
  }

  public void startFusedLocationRequest(boolean enabled) {
    // With false, Play Services is marked unavailable and start is retried; with true, the cached
    // fused fix is used first and continuous updates follow.
    if (!enabled) {
      playServicesAvailable = false;
    }
    if (enabled) {
      try {
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        Location location = api.getLastLocation(googleApiClient);
        setLastKnownLocation(location);
        api.requestLocationUpdates(googleApiClient, locationRequest, fusedLocationListener);
      } catch (SecurityException e) {
        Log.e(TAG, e.getMessage());
      }
    } else {
      start();
    }
  }

  /**
   * Synchronized with changeLiveLocation so that the distance and the send state change together.
   * The distance is recomputed only when both fixes exist; otherwise it keeps its old value.
   */
  public final synchronized void setLastKnownLocation(Location location) {
    lastKnownLocation = location;
    if (lastKnownLocation != null && lastSendLocation != null) {
      float[] results = new float[1];
      // distanceBetween writes the distance in metres into results[0].
      Location.distanceBetween(lastSendLocation.getLatitude(), lastSendLocation.getLongitude(), lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), results);
      distance = results[0];
    }
    if (location != null) {
      // A null fix clears lastKnownLocation but never triggers a send.
      changeLiveLocation(false);
    }
  }

  public final void initializeLiveLocationStatusSender() {
    liveLocationStatusSender = new LiveLocationStatusSender(context);
  }

  public final void initializeLiveLocationMessageManager() {
    liveLocationMessageManager = new LiveLocationMessageManager(context);
  }

  public LiveLocationStatusSender getLiveLocationStatusSender() {
    return liveLocationStatusSender;
  }

  public LiveLocationMessageManager getLiveLocationMessageManager() {
    return liveLocationMessageManager;
  }

  /**
   * Attempts a forced send of the current fix, which still obeys the forced-send rule in
   * changeLiveLocation.
   */
  public void update() {
    if (lastKnownLocation != null) {
      changeLiveLocation(true);
    }
  }

  /**
   * Unforced example: a send 1 s after the last one is skipped. After 5 s, a move of 12 m is
   * skipped but a move of 25 m is sent, and after 11 s even a 3 m move is sent. A forced call
   * returns while less than 10 s have passed; since diff stays -1 before the first send, a forced
   * call returns then too.
   */
  public final synchronized void changeLiveLocation(boolean force) {
    long diff = -1;
    if (lastSendTime != -1) {
      diff = (System.currentTimeMillis() - lastSendTime);
    }
    if (!force && diff != -1 && diff < TimeUnit.SECONDS.toMillis(LOCATION_MIN_SEND_TIME)) {
      return;
    }
    if (!force && diff != -1 && distance != -1 && distance < LOCATION_MIN_DISTANCE && diff < TimeUnit.SECONDS.toMillis(LOCATION_MAX_SEND_TIME)) {
      return;
    }
    if (force && diff < TimeUnit.SECONDS.toMillis(LOCATION_MAX_SEND_TIME)) {
      return;
    }
    // If the flags from the last send were both true, this sends without fresh checks. Otherwise
    // it needs GPS on and the network constraint met. The flags are then refreshed, so a send
    // while GPS is off makes every later send need both fresh checks to pass.
    if ((gpsEnabled && networkEnabled) || (LocationUtil.gpsEnabledCheck(context) && new NetworkConstraint.Factory(ApplicationDependencies.getApplication()).create().isMet())) {
      gpsEnabled = LocationUtil.gpsEnabledCheck(context);
      networkEnabled = new NetworkConstraint.Factory(ApplicationDependencies.getApplication()).create().isMet();
      lastSendTime = System.currentTimeMillis();
      // The copy keeps the base point fixed even if the listener's Location object changes later.
      lastSendLocation = new Location(lastKnownLocation);
      sendLiveLocation(liveLocationObjects, lastKnownLocation, false);
    }
  }

  /**
   * All members get the same coordinates. isEnd chooses between the started and stopped notice.
   */
  public final synchronized void sendLiveLocation(List<LiveLocationObject> recipients, Location location, boolean isEnd) {
    if (!isEnd) {
      getLiveLocationStatusSender().onLiveLocationStarted(recipients, location.getLatitude(), location.getLongitude());
    } else {
      getLiveLocationStatusSender().onLiveLocationStopped(recipients, location.getLatitude(), location.getLongitude());
    }

    for (LiveLocationObject liveLocationObject : recipients) {
      // For example, a start time of 1000 and a live time of 60000 count as expired once the clock
      // reaches 61000. checkSchedule runs once for each expired member.
      if (liveLocationObject.getStartTime() + liveLocationObject.getLiveTime() <= System.currentTimeMillis()) {
        getLiveLocationMessageManager().checkSchedule();
      }
    }
  }

  public final void terminate() {
    // lastSendLocation is not cleared, and playServicesAvailable becomes false rather than null.
    liveLocationObjects.clear();
    lastKnownLocation = null;
    lastSendTime = -1;
    wasConnectedToPlayServices = false;
    playServicesAvailable = false;
    started = false;
    distance = -1;
  }

  public synchronized void addNewMember(Recipient recipient, long threadId, long messageId, long startTime, long liveTime, long liveTimeEnd, boolean isMgrsEnabled) {
    // The stop is scheduled before the member is added. The member records the current time as its
    // own creation time.
    getLiveLocationMessageManager().scheduleStop(threadId, messageId, true, true, liveTime);

    liveLocationObjects.add(new LiveLocationObject(recipient, threadId, messageId, startTime, liveTime, System.currentTimeMillis(), isMgrsEnabled));

    if (lastKnownLocation != null) {
      // This sends to the whole list right away, bypassing the throttle and leaving lastSendTime
      // unchanged.
      sendLiveLocation(liveLocationObjects, lastKnownLocation, false);
    }
  }

  public synchronized void removeAllMember() {
    if (lastKnownLocation != null) {
      // Sends the stop notice to all members, and then destroy clears the list and stops updates.
      sendLiveLocation(liveLocationObjects, lastKnownLocation, true);
    }

    destroy();
  }

  public synchronized void removeMember(Recipient recipient, long threadId, long messageId, long liveTimeEnd, boolean cancelNotify) {
    for (LiveLocationObject liveLocationObject : liveLocationObjects) {
      // Matches on serialized address and thread only, and only the first match is handled.
      if (liveLocationObject.getRecipient().getAddress().serialize().equals(recipient.getAddress().serialize()) && liveLocationObject.getThreadId() == threadId) {
        // A latitude or longitude of exactly 0 is treated as having no usable fix.
        if (lastKnownLocation != null && lastKnownLocation.getLatitude() != 0 && lastKnownLocation.getLongitude() != 0) {
          getLiveLocationStatusSender().onLiveLocationStopped(threadId, messageId, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), liveTimeEnd, liveLocationObject.isMgrsEnabled(), cancelNotify);
        } else {
          // No usable current fix: fall back to the last stored location of the message
          MmsDatabase mmsDatabase = DatabaseFactory.getMmsDatabase(context);
          long lastInserted = mmsDatabase.getMessageIdForMessage(messageId, recipient);
          // -1 means no stored message was found; then no stop notice is sent, but the member is
          // still removed.
          if (lastInserted != -1) {
            List<Long> messageIds = new ArrayList<>();
            messageIds.add(lastInserted);
            List<Place> messages = mmsDatabase.getLocations(null, messageIds);
            if (!messages.isEmpty()) {
              Place lastPlace = messages.get(0);
              getLiveLocationStatusSender().onLiveLocationStopped(threadId, messageId, lastPlace.getLatitude(), lastPlace.getLongitude(), liveTimeEnd, liveLocationObject.isMgrsEnabled(), cancelNotify);
            }
          }
        }
        // Breaking right after the removal keeps the for-each loop from iterating on after the
        // list has changed, which would throw ConcurrentModificationException.
        liveLocationObjects.remove(liveLocationObject);
        break;
      }
    }

    // destroy also runs when nothing matched but the list was already empty.
    if (liveLocationObjects.isEmpty()) {
      destroy();
    }
  }
}
