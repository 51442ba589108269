/*
 * Runs the recording screen on Android. onCreate loads the stored settings, builds the views,
 * prepares the pressure sensor and speech, then paints the page and the status. Start and Stop
 * switch GPS updates, the barometer listener and a partial wake lock on and off together. Each
 * location fix or pressure reading updates the distance and altitude fields shared with
 * sTracksRoot, and refreshStatus then redraws the text. Sounds, messages and alerts go to speech,
 * tones, toasts and dialogs.
 */
package com.cyratia.stracks;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The launcher activity: supplies the UI, sensor, sound and settings behavior of sTracksRoot on
 * Android's API.
 */
public class sTracks extends sTracksRoot implements LocationListener {

  /**
   * Created in startServices and shut down in stopServices, so speak works only between onCreate
   * and onDestroy.
   */
  TextToSpeech tts;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    handler = new Handler(Looper.getMainLooper());
    dataFolder = getExternalFilesDir(null);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // The request is asynchronous, so onCreate carries on without waiting; request code 1
      // identifies it in the result callback.
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }
    // Settings load before updatePages so that stored page visibility decides the first page.
    // initLayout runs before updateTitle and refreshStatus, which write to its views.
    loadSettings();
    initLayout();
    initSensors();
    startServices();
    updatePages();
    updateTitle();
    refreshStatus();
  }

  @Override
  protected void onDestroy() {
    stopServices();
    super.onDestroy();
  }

  void initLayout() {
    setContentView(R.layout.main);
    titleView = findViewById(R.id.title);
    statusView = findViewById(R.id.status);
    startButton = findViewById(R.id.start);
    stopButton = findViewById(R.id.stop);
    startButton.setOnClickListener(v -> startTracking());
    stopButton.setOnClickListener(v -> stopTracking());
  }

  void initSensors() {
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    // Each reading stores the pressure in hPa and turns it into a standard-atmosphere altitude in
    // altitudes[1]; 900 hPa gives about 988.5 m.
    sensorListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        airPressure = event.values[0];
        altitudes[1] = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, airPressure);
        refreshStatus();
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
      }
    };
  }

  void connectSensors() {
    // Registers only when the barometer setting is on and the device reported a pressure sensor,
    // since pressureSensor is null otherwise.
    if (useBarometer && pressureSensor != null) {
      // pressureInterval is in ms, the sampling period in µs
      sensorManager.registerListener(sensorListener, pressureSensor, pressureInterval * 1000);
    }
  }

  void disconnectSensors() {
    sensorManager.unregisterListener(sensorListener);
  }

  void showToast(String text) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }

  void setScreenAlwaysOn(boolean on) {
    // The mask argument limits the change to the keep-screen-on bit, so false clears it without
    // touching other window flags.
    getWindow().setFlags(on ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  void startTracking() {
    // Distance and the last location are not cleared here, so a later start keeps adding to the
    // same track until resetTrack.
    recording = true;
    paused = false;
    startTime = System.currentTimeMillis();
    setGpsEnabled(true);
    connectSensors();
    acquireWakeLock();
    playSound(5);
    refreshStatus();
  }

  void stopTracking() {
    recording = false;
    stopTime = System.currentTimeMillis();
    // totalTime covers only the latest start-to-stop span; an earlier span is overwritten, not
    // summed.
    totalTime = stopTime - startTime;
    setGpsEnabled(false);
    disconnectSensors();
    releaseWakeLock();
    playSound(6);
    refreshStatus();
  }

  void resetTrack() {
    // Altitudes are kept, so the status still shows the last altitude; with both locations null
    // the next fix adds no distance.
    distance = 0.0;
    currentLocation = lastLocation = null;
    startTime = stopTime = totalTime = 0L;
    refreshStatus();
  }

  void selectPage(int page) {
    previousPage = currentPage;
    // getVisiblePageIndex maps any number onto a visible page, wrapping past the end: with pages
    // 0, 1, 3, 4 and 5 visible, 7 becomes 3.
    currentPage = getVisiblePageIndex(page);
  }

  void updatePages() {
    // A page hidden since it was selected is replaced by the first visible one; if every page is
    // hidden the index lookup throws ArithmeticException.
    if (!pageVisible[currentPage]) {
      selectPage(0);
    }
    // Column 0 of the page's color row is the background painted on the whole content view.
    setViewBackground(findViewById(android.R.id.content), pageColors[currentPage][0]);
  }

  void showColorChooser(int index, int[] colors, int mode) {
    String[] names = new String[colors.length];
    for (int i = 0; i < colors.length; i++) {
      // Each choice is labelled by its ARGB value as eight hex digits, so Color.GREEN reads
      // #FF00FF00.
      names[i] = format("#%08X", colors[i]);
    }
    new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
      pageColors[index][mode] = colors[which];
      updatePages();
    }).show();
  }

  void playSound(int sound) {
    if (sounds[sound].equals("silent")) {
      return;
    }
    if (sounds[sound].equals("tts")) {
      speak(soundEventNames[sound]);
    } else {
      // the named sound files are not in the project, so any other sound is a short beep
      ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
      tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
      // Release waits 300 ms, past the 200 ms tone, so the tone is not cut off; each call makes
      // and frees its own generator.
      handler.postDelayed(tone::release, 300);
    }
  }

  void setGpsEnabled(boolean enabled) {
    if (enabled) {
      // Fixes come at least minTimeInterval ms and minDistance m apart and reach onLocationChanged
      // on this thread's looper, the main one.
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeInterval, minDistance, this);
    } else {
      locationManager.removeUpdates(this);
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    lastLocation = currentLocation;
    currentLocation = location;
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    lastGpsTime = location.getTime();
    if (location.hasAltitude()) {
      altitudes[0] = gpsAltitude = location.getAltitude();
    }
    if (lastLocation != null) {
      // distanceTo gives metres on the WGS84 ellipsoid; two fixes 0.01 degrees of latitude apart
      // add about 1112 m.
      distance += lastLocation.distanceTo(location);
    }
    refreshStatus();
  }

  void refreshCharts() {
    // there are no chart views, so the page is redrawn
    updatePages();
  }

  void refreshStatus() {
    String status = format("%.2f km", distance / 1000.0);
    double altitude = getAltitude();
    // -9999.0 marks that no source has an altitude, and then only the distance is shown; otherwise
    // 1112 m at 510 m reads "1.11 km  510 m".
    if (altitude != -9999.0) {
      status += format("  %.0f m", altitude);
    }
    statusView.setText(status);
  }

  public void showMessage(String text) {
    lastMessage = text;
    showToast(text);
  }

  void updateTitle() {
    titleView.setText(appName);
  }

  void setViewBackground(View view, int color) {
    view.setBackgroundColor(color);
  }

  void setScreenOrientation(int orientation) {
    setRequestedOrientation(orientation);
  }

  void setViewTextSize(View view, float size) {
    ((TextView) view).setTextSize(size);
  }

  void setViewTextColor(View view, int color) {
    ((TextView) view).setTextColor(color);
  }

  void setViewPadding(View view, int left, int top, int right, int bottom) {
    view.setPadding(left, top, right, bottom);
  }

  void setViewVisibility(View view, int visibility) {
    view.setVisibility(visibility);
  }

  void setViewHeight(View view, int height) {
    view.getLayoutParams().height = height;
    view.requestLayout();
  }

  void setStatusBarColor(Window window, int color) {
    window.setStatusBarColor(color);
  }

  void speak(String text) {
    // QUEUE_ADD appends to anything still being spoken instead of cutting it off; appName serves
    // as the utterance id.
    tts.speak(text, TextToSpeech.QUEUE_ADD, null, appName);
  }

  void showInfo(String text) {
    showToast(text);
  }

  void showWarning(String text) {
    lastWarning = text;
    showToast(text);
  }

  public void showError(String text) {
    lastError = text;
    showToast(text);
  }

  void writeDebug(String text) {
    if (debugEnabled) {
      Log.d(appName, text);
    }
  }

  void vibrate(long millis) {
    if (vibrationEnabled) {
      ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }
  }

  void startServices() {
    tts = new TextToSpeech(this, status -> writeDebug("TextToSpeech " + status));
  }

  void writeLog(String text) {
    Log.i(appName, text);
  }

  void stopServices() {
    tts.shutdown();
  }

  AlertDialog alert(String title, String text) {
    // show() both displays and returns the dialog; the OK button has no listener and just closes
    // it.
    return new AlertDialog.Builder(this).setTitle(title).setMessage(text)
        .setPositiveButton(android.R.string.ok, null).show();
  }

  void showAlert(String title, String text) {
    alert(title, text);
  }

  void showTimedAlert(String title, String text, long millis) {
    handler.postDelayed(alert(title, text)::dismiss, millis);
  }

  void saveSettings() {
    // Keys match loadSettings one for one; apply updates the in-memory values at once and writes
    // the file in the background.
    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    for (int i = 0; i < pageVisible.length; i++) {
      editor.putBoolean("pageVisible" + i, pageVisible[i]);
    }
    editor.putBoolean("useBarometer", useBarometer)
        .putBoolean("useElevationModel", useElevationModel)
        .putBoolean("vibrationEnabled", vibrationEnabled)
        .putInt("layoutMode", layoutMode)
        .putString("accountName", accountName)
        .putString("ttsLanguage", ttsLanguage)
        .apply();
  }

  void loadSettings() {
    // getPreferences opens the file named after the activity class, sTracks. A missing key keeps
    // the field's current value, and page visibility falls back to pageDefaultVisible.
    SharedPreferences settings = getPreferences(MODE_PRIVATE);
    for (int i = 0; i < pageVisible.length; i++) {
      pageVisible[i] = settings.getBoolean("pageVisible" + i, pageDefaultVisible[i]);
    }
    useBarometer = settings.getBoolean("useBarometer", useBarometer);
    useElevationModel = settings.getBoolean("useElevationModel", useElevationModel);
    vibrationEnabled = settings.getBoolean("vibrationEnabled", vibrationEnabled);
    layoutMode = settings.getInt("layoutMode", layoutMode);
    accountName = settings.getString("accountName", accountName);
    ttsLanguage = settings.getString("ttsLanguage", ttsLanguage);
  }

  void updateLayout(int mode) {
    layoutMode = mode;
    updatePages();
  }

  void acquireWakeLock() {
    // Created once and not reference counted, so repeated starts followed by one stop still free
    // the lock.
    if (wakeLock == null) {
      wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
          .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sTracks:tracking");
      wakeLock.setReferenceCounted(false);
    }
    // A partial lock keeps the CPU running with the screen off; it has no timeout, so it stays
    // held until releaseWakeLock.
    wakeLock.acquire();
  }

  void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  void exitApp() {
    saveSettings();
    finish();
  }

  Drawable loadDrawable(int resId) {
    return getResources().getDrawable(resId, getTheme());
  }
}
