/*
 * Drives a real sTracks activity under Robolectric, one behavior per test, with simulated GPS
 * fixes, sensor events and clicks sent through shadow services. Each test then checks fields,
 * views, toasts, dialogs and logs. The start and feed helpers are shared; feed advances the main
 * looper around each fix so that posted work and location callbacks run.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * One test a job, each through sTracks as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class sTracksTest {

  /**
   * setup runs create, start and resume, so onCreate has loaded the settings and built the views.
   */
  static sTracks start() {
    return Robolectric.buildActivity(sTracks.class).setup().get();
  }

  static void feed(sTracks app, double latitude, double altitude) {
    // the fixes come at minTimeInterval (10 s) apart
    ShadowLooper.idleMainLooper(10L, TimeUnit.SECONDS);
    shadowOf(app.locationManager).simulateLocation(fix(latitude, altitude));
    // The second idle runs the location callback before the caller reads the results.
    ShadowLooper.idleMainLooper();
  }

  static Location fix(double latitude, double altitude) {
    // Longitude stays at 8.0 so only latitude moves the distance; each fix carries the current
    // wall time and an elapsed-realtime stamp.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(8.0);
    location.setAltitude(altitude);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return location;
  }

  @Test
  public void startShowsTheScreenOnTheFirstVisiblePage() {
    // commit writes synchronously into the file that getPreferences opens for sTracks, so onCreate
    // reads page 0 as hidden.
    RuntimeEnvironment.getApplication().getSharedPreferences("sTracks", Context.MODE_PRIVATE).edit()
        .putBoolean("pageVisible0", false).commit();
    sTracks app = start();
    assertEquals("sTracks", app.getTitle().toString());
    assertEquals("sTracks", app.titleView.getText().toString());
    assertEquals("0.00 km", app.statusView.getText().toString());
    assertEquals("Start", app.startButton.getText().toString());
    assertSame(app, app.getActivityContext());
    assertNotNull(app.getDataFolder());
    // With page 0 hidden, the first visible page is 1.
    assertEquals(1, app.currentPage);
  }

  @Test
  public void pagesAreSelectedCyclicallyAndPainted() {
    sTracks app = start();
    assertEquals(5, app.getVisiblePageCount());
    // 7 wraps past the five visible pages to 2, which is hidden by default, so 3 is chosen;
    // previousPage keeps 0.
    app.selectPage(7);
    assertEquals(3, app.currentPage);
    assertEquals(0, app.previousPage);
    app.pageVisible[3] = false;
    // Hiding the current page makes updatePages fall back to page 0.
    app.updatePages();
    assertEquals(0, app.currentPage);
    app.showColorChooser(0, new int[]{Color.RED, Color.GREEN}, 0);
    // Item 1 is GREEN, stored as page 0's background and painted on the content view.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(Color.GREEN, app.pageColors[0][0]);
    View content = app.findViewById(android.R.id.content);
    assertEquals(Color.GREEN, ((ColorDrawable) content.getBackground()).getColor());
    app.updateLayout(2);
    assertEquals(2, app.getLayoutMode());
  }

  @Test
  public void startAndStopRecordATrack() {
    sTracks app = start();
    app.startButton.performClick();
    assertTrue(app.recording);
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    feed(app, 47.0, 500.0);
    feed(app, 47.01, 510.0);
    // The first fix adds nothing; 0.01 degrees of latitude adds about 1112 m.
    assertEquals(1112.0, app.distance, 1.0);
    // No pressure sensor exists in this test, so the altitude shown is the GPS 510 m.
    assertEquals("1.11 km  510 m", app.statusView.getText().toString());
    app.stopButton.performClick();
    assertFalse(app.recording);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertTrue(app.startTime > 0 && app.stopTime >= app.startTime);
    assertEquals(app.stopTime - app.startTime, app.totalTime);
    // Stop removed the location updates, so this fix is never delivered and the distance stays the
    // same.
    feed(app, 47.02, 520.0);
    assertEquals(1112.0, app.distance, 1.0);
    app.resetTrack();
    // Reset clears the distance but not the altitudes, so 510 m is still shown.
    assertEquals("0.00 km  510 m", app.statusView.getText().toString());
    assertNull(app.currentLocation);
    assertEquals(0L, app.totalTime);
  }

  @Test
  public void altitudeComesFromTheBarometerOrGps() {
    ActivityController<sTracks> controller = Robolectric.buildActivity(sTracks.class);
    SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
    Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
    // The sensor must exist before setup, since initSensors looks it up once in onCreate.
    shadowOf(sensors).addSensor(pressure);
    sTracks app = controller.setup().get();
    app.startTracking();
    assertTrue(shadowOf(sensors).hasListener(app.sensorListener, pressure));
    shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(pressure).setValues(new float[]{900f})
            .setTimestamp(1L).build());
    feed(app, 47.0, 500.0);
    // 900 hPa gives about 988.5 m in the standard atmosphere, which is preferred over the GPS 500
    // m while useBarometer is on.
    assertEquals(988.5, app.getAltitude(), 0.5);
    assertEquals("0.00 km  989 m", app.statusView.getText().toString());
    app.useBarometer = false;
    assertEquals(500.0, app.getAltitude(), 0.0);
    app.stopTracking();
    assertFalse(shadowOf(sensors).hasListener(app.sensorListener));
    app.startTracking();
    // With the barometer off, a new start skips registering the listener.
    assertFalse(shadowOf(sensors).hasListener(app.sensorListener));
  }

  @Test
  public void textUsesUsFormatsAndTheDeviceZone() {
    sTracks app = start();
    Locale locale = Locale.getDefault();
    TimeZone zone = TimeZone.getDefault();
    try {
      Locale.setDefault(Locale.GERMANY);
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      // Under a German default the decimal point stays a dot. formatTime takes seconds and shows
      // them in the default zone, so 60 is one minute past the epoch.
      assertEquals("1.50", app.format("%.2f", 1.5));
      assertEquals("1970/01/01 00:01:00", app.formatTime(60L));
    } finally {
      Locale.setDefault(locale);
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void messagesAreShownAndKept() {
    sTracks app = start();
    app.showError("no fix");
    assertEquals("no fix", app.lastError);
    assertEquals("no fix", ShadowToast.getTextOfLatestToast());
    app.showWarning("low battery");
    app.showMessage("saved");
    assertEquals("low battery", app.lastWarning);
    assertEquals("saved", app.lastMessage);
    app.showTimedAlert("Lap", "1 km", 1000L);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Lap", shadowOf(dialog).getTitle().toString());
    // Advancing the looper by the alert's time runs the posted dismissal.
    ShadowLooper.idleMainLooper(1000L, TimeUnit.MILLISECONDS);
    assertFalse(dialog.isShowing());
    app.writeLog("logged");
    app.writeDebug("hidden");
    // writeDebug is dropped because debug output is off by default, which leaves one sTracks log
    // line.
    assertEquals("logged", ShadowLog.getLogsForTag("sTracks").get(0).msg);
    assertEquals(1, ShadowLog.getLogsForTag("sTracks").size());
  }

  @Test
  public void settingsComeBackInANewStart() {
    sTracks app = start();
    app.pageVisible[2] = true;
    app.useBarometer = false;
    app.vibrationEnabled = false;
    app.layoutMode = 3;
    app.accountName = "rider";
    app.ttsLanguage = "Deutsch";
    app.saveSettings();
    // A new activity reads the saved file in onCreate; page 2 is hidden by default, so true shows
    // that the file was loaded.
    sTracks again = start();
    assertTrue(again.pageVisible[2]);
    assertFalse(again.useBarometer);
    assertFalse(again.vibrationEnabled);
    assertEquals(3, again.getLayoutMode());
    assertEquals("rider", again.getAccountName());
    assertEquals("Deutsch", again.getTtsLanguage());
  }

  @Test
  public void soundsAreSpokenBeepedOrSilent() {
    sTracks app = start();
    // Sound 5 is silent by default, since it is not spoken and the single recorded tone comes from
    // sound 2.
    app.playSound(5);
    assertNull(shadowOf(app.tts).getLastSpokenText());
    app.playSound(10);
    assertEquals("Ascent Notification", shadowOf(app.tts).getLastSpokenText());
    app.playSound(2);
    assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
    app.vibrate(200L);
    assertEquals(200L, shadowOf(vibrator).getMilliseconds());
    app.vibrationEnabled = false;
    app.vibrate(300L);
    // With vibration turned off, the 300 ms request is ignored and the recorded duration stays 200
    // ms.
    assertEquals(200L, shadowOf(vibrator).getMilliseconds());
  }

  @Test
  public void screenHelpersChangeTheScreen() {
    sTracks app = start();
    app.setScreenAlwaysOn(true);
    // Each helper is checked through the window, activity or view state it changes.
    assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    app.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
    app.setStatusBarColor(app.getWindow(), Color.BLUE);
    assertEquals(Color.BLUE, app.getWindow().getStatusBarColor());
    app.setViewTextColor(app.statusView, Color.YELLOW);
    app.setViewHeight(app.statusView, 40);
    app.setViewPadding(app.statusView, 1, 2, 3, 4);
    app.setViewVisibility(app.stopButton, View.GONE);
    assertEquals(Color.YELLOW, app.statusView.getCurrentTextColor());
    assertEquals(40, app.statusView.getLayoutParams().height);
    assertEquals(4, app.statusView.getPaddingBottom());
    assertEquals(View.GONE, app.stopButton.getVisibility());
    assertNotNull(app.loadDrawable(android.R.drawable.ic_delete));
  }

  @Test
  public void exitSavesTheSettingsAndStopsSpeech() {
    ActivityController<sTracks> controller = Robolectric.buildActivity(sTracks.class).setup();
    sTracks app = controller.get();
    app.useElevationModel = false;
    app.exitApp();
    assertTrue(app.isFinishing());
    // destroy runs onDestroy, which shuts the speech engine down; the next start reads the setting
    // saved by exitApp.
    controller.pause().stop().destroy();
    assertTrue(shadowOf(app.tts).isShutdown());
    assertFalse(start().useElevationModel);
  }
}
