/*
 * Records a GPS track into itself, with the live recorder kept in AppConfig.trackRecorder.
 * startRecording or startManualRecording sets the mode flags and registers TrackLocationListener
 * through restartLocationUpdates, and the listener then appends a TrackPoint for each accepted
 * fix. stopRecording removes the listener, reports or keeps the track and swaps in a fresh
 * recorder, so later calls through AppConfig reach the new one. LocationTracker reads
 * pendingRestart and manualMode from the live recorder.
 */
package app.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.dialogs.ConfirmDialog;
import app.dialogs.DialogUtils;
import app.map.style.Extents;
import app.map.style.TrackPoint;
import app.support.FormapUtils;
import app.util.AppConfig;
import app.util.Settings2;
import app.util.Settings2.SettingKey;

public class TrackRecorder extends Track {
  public boolean paused = false;
  public boolean saving = false;
  public boolean pendingRestart = false;

  public boolean recording = false;
  public boolean manualMode = false;
  public Location lastLocation;
  /**
   * Turns each accepted fix into a track point; its status callbacks are left empty.
   */
  public class TrackLocationListener implements LocationListener, GpsStatus.Listener {
    public TrackRecorder recorder;
    public TrackLocationListener(TrackRecorder recorder) {
      this.recorder = recorder;
    }

    public void onLocationChanged(final Location location) {
      // Fixes are dropped while not recording, while saving, while paused or in manual mode.
      if (!recorder.recording || recorder.saving || recorder.paused || recorder.manualMode)
    	return;
      if (lastLocation != null) {
	      // Without a distance filter, a fix arriving within the update interval of the last kept
	      // one is dropped; with 15000 ms, a fix 10000 ms after the last is ignored.
	      if (Settings2.getValue(SettingKey.GpsDistance) == 0 && (location.getTime() - lastLocation.getTime() < getUpdateIntervalMs()))
	    	  return;
      }

      try {
    	  // lastLocation is updated before saving, so it moves on even if the code below throws;
    	  // any exception drops the point silently.
    	  lastLocation = location;
	      // The first point saves the track before any point is added; a track started without a
	      // name is named with the current time.
	      if (recorder.size() == 0) {
	        if (recorder.name == null || recorder.name.length() == 0)
	          recorder.name = "Трек " + FormapUtils.formatTime(System.currentTimeMillis());
	        recorder.visible = true;
	        recorder.save();
	      }
	      recorder.addPoint(new TrackPoint(location));
	      // The control refresh is posted to the UI thread, and the map redraw uses
	      // postInvalidate.
	      AppConfig.mapActivity.runOnUiThread(new Runnable() {
	        public void run() {
	          AppConfig.mapActivity.refreshControls();
	        }
	      });
	      AppConfig.mapView.postInvalidate();
      }
	  catch (Exception e) {}
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }
  }

  public TrackLocationListener locationListener = new TrackLocationListener(this);

  /**
   * A running automatic recording is not restarted; the user is asked to stop it instead.
   * Otherwise manual mode is left and updates are re-registered before the recording flag is set.
   */
  public void startRecording(String name, boolean paused) {
    if (recording && !this.manualMode) {
      confirmStop(AppConfig.mapActivity);
    } else {
      this.manualMode = false;

      this.paused = paused;
      restartLocationUpdates();
      this.recording = true;
      this.name = name;
      startTime = System.currentTimeMillis();
      FormapUtils.lineLayer.visible = true;
      AppConfig.mapActivity.refreshControls();
    }
  }

  /**
   * Manual mode sets paused, so the listener adds no points; LocationTracker later consumes
   * pendingRestart only once manual mode has been left.
   */
  public void startManualRecording(boolean pendingRestart) {
    if (recording && !this.manualMode) {
      confirmStop(AppConfig.mapActivity);
    } else {
	  this.pendingRestart = pendingRestart;
      this.manualMode = true;
      this.paused = true;
      restartLocationUpdates();
      this.recording = true;
      AppConfig.mapActivity.refreshControls();
    }
  }

  /**
   * The old listener is removed before a new one is built, so only one stays registered. The
   * interval is in milliseconds and the distance in meters, both taken from settings.
   */
  public void restartLocationUpdates() {
    AppConfig.gpsStatusMonitor.locationManager.removeUpdates(locationListener);
    locationListener = new TrackLocationListener(this);
    int updateInterval = getUpdateIntervalMs();
    int minDistance = Settings2.getValue(SettingKey.GpsDistance);
    AppConfig.gpsStatusMonitor.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, minDistance, locationListener);
  }

  /**
   * Manual sessions end without a message or a saved track, and an automatic one with points is
   * added to the line layer. Once the fresh recorder replaces it, this instance is no longer the
   * live one, which changes getBounds.
   */
  public void stopRecording(Context context) {
    recording = false;
    saving = false;
    AppConfig.gpsStatusMonitor.locationManager.removeUpdates(locationListener);

    if (!manualMode) {
      String message;
      if (size() == 0)
        message = "Отсутствуют точки в треке. Трек не был сохранен.";
      else {
    	FormapUtils.lineLayer.tracks.add(this);
        message = "Трек сохранен: " + name + "\n" +
                  "Количество точек: " + size();
      }
      DialogUtils.showMessage(context, message);
    }
    // replace the finished recorder with a fresh one
    AppConfig.trackRecorder = new TrackRecorder();
    AppConfig.mapActivity.updateAccuracy();
  }

  @Override
  public Extents getBounds() {
      // Only the live recorder, whose points keep growing, clears its stored bounds before
      // delegating.
      if (this == AppConfig.trackRecorder)
          bounds = null;
      return super.getBounds();
  }

  /**
   * Acts on whatever AppConfig.trackRecorder holds when the user confirms, and stops it only if it
   * is still recording.
   */
  public static class StopConfirmListener implements ConfirmDialog.ConfirmCallback {
    @Override
    public void onPositive() {
      if (AppConfig.trackRecorder.recording)
          AppConfig.trackRecorder.stopRecording(AppConfig.mapActivity);
      AppConfig.mapActivity.refreshControls();
      AppConfig.refreshMap();
    }

    @Override
    public void onNegative() {
    }
  }

  // Это окно остановки записи
  public void confirmStop(Context context) {
    String title = "Закончить запись?";
    String text = manualMode ? "Режим записи точки будет закрыт." : "После утвердительного ответа запись трека будет закончена.";
    ConfirmDialog.showConfirm(context, title, text, new StopConfirmListener());
  }

  /**
   * Removes the listener without touching the recording flags.
   */
  public void stopLocationUpdates() {
    AppConfig.gpsStatusMonitor.locationManager.removeUpdates(locationListener);
  }

  public final int getUpdateIntervalMs() {
    // seconds between waypoints
    int gpsRate = Settings2.getValue(SettingKey.GpsUpdateRate);
    // A rate of 0 means 15 seconds, and a rate of 5 gives 5000 ms.
    if (gpsRate == 0) gpsRate = 15;
    return (int)(gpsRate * 1000d);
  }
}
