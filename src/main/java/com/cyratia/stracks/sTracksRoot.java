/*
 * Holds the shared state of an abstract Android activity that gathers location and sensor data:
 * server host tables, color themes, sensor sample buffers, per-page layout tables, user settings,
 * live measurements, and lap, course and map values. Defaults come from field initialisers and
 * then the constructor. A concrete subclass implements the abstract hooks for layout, sensors,
 * tracking, messages, logging, settings and view styling. The few concrete methods only read this
 * state. They count and map visible pages through pageVisible, format times and strings, and pick
 * altitude, ascent, descent or vertical speed from three parallel sources using the
 * useElevationModel and useBarometer flags.
 */
package com.cyratia.stracks;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.share.chart.BarChartView;
import com.cyratia.share.chart.LineChartView;
import com.cyratia.widgets.MyScrollView;
import com.cyratia.widgets.MyViewPager;

import tracking.GpsHelper;
import tracking.PageLayoutHelper;
import tracking.TrackStatsHelper;
import pages.PageAdapter;
import pages.ThemeColors;
import pages.ViewPagerAdapter;
import palette.ColorPalette;
import charts.ChartAdapter;
import prefs.ExportHelper;
import prefs.PreferenceHelper;
import settings.SettingsStore;
import recording.TrackWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Abstract, so only a subclass that supplies every abstract method below can be instantiated; all
 * fields here are package-private or public so that subclass code in the package can read and
 * write them directly.
 */
public abstract class sTracksRoot extends FragmentActivity {

  /**
   * The host and URL tables are static and shared; element 0 of each one is copied into the
   * instance fields serverHost, serverUrl, elevationHost, altServerHost and mirrorHost when an
   * instance is created.
   */
  public static final String[] serverHosts = {"primary.example",
                                              "mirror1.example",
                                              "mirror2.example"};
  public static final String[] altServerHosts = {"primary.example",
                                                 "mirror1.example",
                                                 "mirror2.example"};
  public static final String[] mirrorHosts = {"mirror1.example",
                                              "mirror2.example"};

  public static final String[] serverUrls = {"http://www.site.example",
                                             "http://mirror1.example",
                                             "http://mirror2.example"};
  /**
   * Unlike the other host tables, these entries carry an "xs:" prefix, so code that splits or
   * compares them has to allow for it.
   */
  public static final String[] elevationHosts = {"xs:elevation.example",
                                                 "xs:mirror2.example",
                                                 "xs:mirror1.example"};

  // color themes (ARGB)
  static final int[] themeBlue      = {-16435888, -16435888};
  static final int[] themeDarkBlue  = {-16707029, -16707029};
  static final int[] themeTeal      = {-16498624, -16498624};
  static final int[] themeDarkTeal  = {-16701657, -16701657};
  static final int[] themeRed       = {-10481616, -10481616};
  static final int[] themeDarkRed   = {-12581088, -12581088};
  static final int[] themeLightGray = {-2039584, -2039584};
  static final int[] themeGray      = {-12763834, -12763834};
  static final int[] themeDarkGray  = {-14013904, -14013904};
  static final int[] themeBlack     = {-16777216, -16777216};

  /**
   * Static, so these three flags are shared by every instance and subclass in the process rather
   * than set per activity.
   */
  public static boolean debugEnabled = false;
  public static boolean logEnabled = false;
  public static boolean traceEnabled = false;

  /**
   * Declared without initialisers, so references start null and numbers zero; the constructor does
   * not assign these text, view and folder fields, so they stay that way until subclass code sets
   * them.
   */
  String text1;
  String text2;
  Context context;
  TextView chartText1;
  File appFolder;
  String text3;
  String text4;
  Handler handler;
  TextView chartText2;
  File dataFolder;
  String text5;
  String text6;
  File trackFolder;
  String text7;
  String text8;
  LineChartView lineChart1;
  File courseFolder;
  SensorEventListener sensorListener;
  String text9;
  String text10;
  LocationManager locationManager;
  TextView chartText3;
  File mapFolder;
  String text11;
  String text12;
  BroadcastReceiver broadcastReceiver;
  LineChartView lineChart2;
  File tileFolder;
  Location currentLocation;
  String pageTitleBase;
  String text13;
  TextView chartText4;
  File elevationFolder;
  Location lastLocation;
  String text14;
  String text15;
  LineChartView lineChart3;
  File photoFolder;
  Location startLocation;
  String text16;
  String text17;
  String text18;
  TextView chartText5;
  File logFolder;
  Location lapLocation;
  String text19;
  String text20;
  String text21;
  LineChartView lineChart4;
  File exportFolder;
  Location previousLocation;
  String text22;
  String text23;
  String text24;
  LineChartView lineChart5;
  File importFolder;
  Location courseLocation;
  String text25;
  String text26;
  String pageTitle9;
  TextView chartText6;
  File backupFolder;
  Location homeLocation;
  String text27;
  String text28;
  String pageTitle6;
  MyScrollView scrollView;
  BufferedWriter logWriter;
  int layoutMode;
  PageLayoutHelper pageLayoutHelper;
  String text29;
  String text30;
  String text31;
  TrackWriter trackWriter;
  float chartScaleX;
  TrackStatsHelper trackStats;
  String text32;
  String pageTitle4;
  String text33;
  SettingsStore settingsStore;
  int chartOffsetX;
  String text34;
  String text35;
  String text36;
  ChartAdapter chartAdapter;
  float chartScaleY;
  double boundsMinLatitude;
  String text37;
  String text38;
  String text39;
  TextView infoText;
  int chartOffsetY;
  double boundsMinLongitude;
  String text40;
  String text41;
  String text42;
  LinearLayout buttonBar;
  TextView messageText;
  float chartZoom;
  String text43;
  String text44;
  String text45;
  Button startButton;
  ImageView logoImage;
  String text46;
  String text47;
  String text48;
  Button stopButton;
  MyViewPager viewPager;
  int screenWidth;
  double boundsMaxLatitude;
  String text49;
  String text50;
  String text51;
  SensorManager sensorManager;
  Button lapButton;
  LinearLayout pagerLayout;
  double boundsMaxLongitude;
  String text52;
  String text53;
  String text54;
  Sensor pressureSensor;
  ImageView gpsIcon;
  ViewPagerAdapter viewPagerAdapter;
  int screenHeight;
  String text55;
  String text56;
  String text57;
  ImageView sensorIcon;
  View pagerIndicator;
  int statusBarHeight;
  String text58;
  String pageTitle7;
  String text59;
  ProgressBar gpsProgress;
  PageAdapter mainPageAdapter;
  int titleBarHeight;
  String text60;
  String text61;
  String text62;
  Sensor accelerometer;
  TextView statusView;
  PageAdapter chartPageAdapter;
  TextView progressTitle;
  String hrModel;
  int buttonBarHeight;
  String text63;
  String pageTitle8;
  String text64;
  PowerManager.WakeLock wakeLock;
  TextView dialogTitle;
  TextView progressText;
  int densityDpi;
  String text65;
  String text66;
  String text67;
  BluetoothAdapter bluetoothAdapter;
  float density;
  TextView progressInfo;
  boolean paused;
  long startTime;
  String text68;
  String text69;
  String text70;
  LayoutInflater inflater;
  String shareText;
  Button okButton;
  boolean recording;
  long stopTime;
  String text71;
  String text72;
  String text73;
  String shareSubject;
  Button cancelButton;
  long pauseTime;
  double heartrateSum;
  String text74;
  String text75;
  String text76;
  LinearLayout contentLayout;
  PreferenceHelper preferenceHelper;
  String powerModel;
  long lapTime;
  double cadenceSum;
  String text77;
  String text78;
  String text79;
  View headerView;
  long totalTime;
  String text80;
  String text81;
  String text82;
  Button menuButton;
  View footerView;
  long createTime;
  boolean finished;
  long movingTime;
  String text83;
  String text84;
  String text85;
  Button backButton;
  LinearLayout toolbarLayout;
  long modifyTime;
  String trackFileName;
  long lastMoveTime;
  String text86;
  String text87;
  String text88;
  Button nextButton;
  long exportTime;
  String cadenceType;
  String courseFileName;
  String text89;
  String text90;
  String text91;
  ImageButton startImageButton;
  ImageView batteryIcon;
  long importTime;
  String cadenceModel;
  int lapCount;
  double powerSum;
  String text92;
  String text93;
  String text94;
  ImageButton stopImageButton;
  ImageView bluetoothIcon;
  int lapIndex;
  double energy;
  String text95;
  String text96;
  String text97;
  ImageButton pauseImageButton;
  ImageView heartrateIcon;
  File soundFolder;
  float touchY;
  long lastGpsTime;
  double workload;
  String text98;
  String text99;
  String text100;
  ImageButton resumeImageButton;
  ImageView powerIcon;
  File settingsFolder;
  long lastTouchTime;
  double lapAscent;
  String text101;
  String pageTitle5;
  String text102;
  ImageButton lapImageButton;
  ImageView cadenceIcon;
  String speedType;
  long lastClickTime;
  double lapDescent;
  String text103;
  String text104;
  String text105;
  ImageButton mapImageButton;
  TextView titleView;
  File tempFolder;
  String speedModel;
  int pointCount;
  double lapMaxAltitude;
  String text106;
  String text107;
  String text108;
  ImageButton menuImageButton;
  ProgressBar loadingProgress;
  File cacheFolder;
  double lapMinAltitude;
  String text109;
  String text110;
  ImageButton lockImageButton;
  RelativeLayout rootLayout;
  File screenshotFolder;
  double lapAltitude;
  String text111;
  String text112;
  ImageButton previousImageButton;
  LinearLayout pageContainer;
  File gpxFolder;
  String text113;
  String text114;
  ImageButton nextImageButton;
  LinearLayout chartContainer;
  File tcxFolder;
  GpsHelper gpsHelper;
  String text115;
  String text116;
  int buttonMode;
  LinearLayout mapContainer;
  File fitFolder;
  String text117;
  String text118;
  LinearLayout infoContainer;
  File kmlFolder;
  String text119;
  String text120;
  boolean buttonsVisible;
  LinearLayout settingsContainer;
  File csvFolder;
  double lastLatitude;
  String text121;
  String text122;
  File debugFolder;
  double lastLongitude;
  String text123;
  String text124;
  BarChartView lapBarChart;
  File sensorFolder;
  String text125;
  String text126;
  BarChartView zoneBarChart;
  File profileFolder;
  String text127;
  String text128;
  TextView lapChartText;
  File themeFolder;
  String text129;
  String text130;
  TextView zoneChartText;
  File fontFolder;

  /**
   * Field initialisers run before the constructor body, so these defaults already hold when the
   * constructor starts.
   */
  String serverHost = sTracksRoot.serverHosts[0];
  String serverUrl = sTracksRoot.serverUrls[0];
  String elevationHost = sTracksRoot.elevationHosts[0];
  String altServerHost = sTracksRoot.altServerHosts[0];
  String mirrorHost = sTracksRoot.mirrorHosts[0];
  int timeoutMillis = 10000;
  boolean serverAvailable = false;
  int retryCount = 0;
  boolean uploading = false;
  String statusMessage = "";
  String progressMessage = "...";
  long lastUpdateTime = 0L;
  long updateInterval = 10000L;
  /**
   * The two 9 by 12 tables have one row per page, matching the nine slots of pageViews and the
   * other page arrays, and up to twelve field slots per row; texts has 75 slots of its own.
   */
  String[] texts = new String[75];
  int[][] pageFieldIds = new int[9][12];
  DisplayField[][] pageFields = new DisplayField[9][12];
  /**
   * Nine ascending values, the same count as the page arrays.
   */
  int[] fieldLayouts = {2, 3, 4, 5, 9, 11, 12, 13, 16};
  String[] actionNames = new String[17];
  String[] buttonNames = {"Left (short)", "Middle (short)", "Right (short)", "Left (long)", "Middle (long)", "Right (long)",
      "Title (click)", "Title (long)", "Volume +", "Volume -", "Page (double)"};
  /**
   * Parallel to buttonNames, with eleven entries each, so defaultButtonActions[i] is the action
   * for buttonNames[i]; e.g. "Title (click)" at index 6 maps to 16. Every default lies in 0..16,
   * the index range of the 17-slot actionNames.
   */
  int[] defaultButtonActions = {1, 2, 0, 5, 10, 13, 16, 9, 16, 16, 12};
  /**
   * Cloning an int array copies the values, so reassigning buttonActions entries leaves
   * defaultButtonActions intact for a later reset.
   */
  int[] buttonActions = defaultButtonActions.clone();
  String lastMessage = "";
  String lastError = "";
  String lastWarning = "";
  String language = "English";
  String ttsLanguage = "English";
  int speedUnit;
  public int distanceUnit;
  int altitudeUnit;
  public int temperatureUnit;
  boolean firstStart;
  int startCount;
  long lastLocationTime;
  long lastSensorTime;
  String gpsStatus;
  int sampleCapacity;
  int sampleIndex;
  int averageWindow;
  int averageIndex;
  int sampleRate;
  float[] samplesX;
  float[] samplesY;
  float[] samplesZ;
  int[] sampleTimes;
  int[] sampleSteps;
  boolean[] sampleValidX;
  boolean[] sampleValidY;
  boolean[] sampleValidZ;
  float[] gravity;
  float[] geomagnetic;
  int timerInterval;
  long timerStart;
  long timerLast;
  int timerTicks;
  boolean timerRunning;
  View[] pageViews;
  String[] pageTitles;
  boolean[] pageDefaultVisible;
  boolean[] pageEnabled;
  int[] pageTypes;
  int[][] colorThemes;
  int[][] defaultPageColors;
  int[][] pageColors;
  String bikeTypes;
  String bikeType;
  String places;
  String place;
  String runTypes;
  String runType;
  boolean[] pageVisible;
  int[] pageOrder;
  int firstPage;
  int currentPage;
  int previousPage;
  int pageStep;
  LinearLayout[] pageLayouts;
  int[] pageScrollPositions;
  boolean fullScreen;
  boolean landscape;
  Typeface typeface;
  boolean nightMode;
  int selectedField;
  int textSizeLevel;
  boolean scrolling;
  int scrollPosition;
  String appName;
  String appVersion;
  File currentTrackFile;
  File currentCourseFile;
  String trackName;
  String trackTitle;
  String trackComment;
  String trackType;
  ExportHelper exportHelper;
  String courseName;
  String coursePath;
  long courseTime;
  String courseTitle;
  long birthday;
  float bodyHeight;
  float bodyWeight;
  int maxHeartrate;
  int heartrateLimit;
  String accountName;
  boolean accountVerified;
  long lastSyncTime;
  long lastBackupTime;
  int sportType;
  float speedLimit;
  boolean speedLimitEnabled;
  float calibrationFactor;
  float defaultCalibrationFactor;
  float minDistance;
  float defaultMinDistance;
  long minTimeInterval;
  long defaultMinTimeInterval;
  float minSpeed;
  float defaultMinSpeed;
  float smoothing;
  float defaultSmoothing;
  float minAccuracy;
  float defaultMinAccuracy;
  int pressureInterval;
  int defaultPressureInterval;
  int calibrationMode;
  double startAltitude;
  boolean useGps;
  boolean simulation;
  int recordInterval;
  int recordCount;
  String lastTrackName;
  String lastCourseName;
  String lastMapName;
  String lastExportName;
  String hrName;
  String hrAddress;
  String hrType;
  int hrId;
  String powerName;
  String powerAddress;
  String powerType;
  int powerId;
  String cadenceName;
  String cadenceAddress;
  int cadenceId;
  String speedName;
  String speedAddress;
  int speedId;
  ArrayList<String> hrDevices;
  ArrayList<String> powerDevices;
  ArrayList<String> cadenceDevices;
  ArrayList<String> speedDevices;
  boolean alert1Enabled;
  String alert1Title;
  String alert1Text;
  String alert1Sound;
  boolean alert2Enabled;
  int alert2Value;
  String alert2Title;
  String alert2Text;
  String alert2Sound;
  boolean alert3Enabled;
  int alert3Value;
  String alert3Title;
  String alert3Text;
  String alert3Sound;
  boolean alert4Enabled;
  int alert4Value;
  String alert4Title;
  String alert4Text;
  String alert4Sound;
  boolean alert5Enabled;
  int alert5Value;
  int distanceAlertStep;
  int defaultDistanceAlertStep;
  int ascentAlertStep;
  int defaultAscentAlertStep;
  int[] defaultAscentLimits;
  int[] ascentLimits;
  String[] soundEventNames;
  String[] defaultSounds;
  String[] defaultSoundLabels;
  String[] sounds;
  String[] soundLabels;
  boolean vibrationEnabled;
  boolean autoLap;
  boolean autoStart;
  boolean autoPause;
  boolean mapEnabled;
  int mapType;
  int mapZoom;
  boolean mapOffline;
  boolean mapFollow;
  boolean mapRotate;
  boolean mapShowCourse;
  boolean mapShowTrack;
  String mapStyle;
  String defaultMapStyle;
  int trackColor;
  int defaultTrackColor;
  int trackWidth;
  int defaultTrackWidth;
  int courseColor;
  int defaultCourseColor;
  int courseWidth;
  int defaultCourseWidth;
  int positionSize;
  int defaultPositionSize;
  int mapTilt;
  int defaultMapTilt;
  boolean mapDownloading;
  boolean mapDownloaded;
  int chartMode;
  int chartBars;
  int autoSaveInterval;
  int gpsInterval;
  int gpsSkip;
  double gpsAltitude;
  double[] altitudes;
  double courseAltitude;
  double[] ascents;
  float pitch;
  float roll;
  float azimuth;
  int heartrate;
  int cadence;
  int power;
  int heartrateZone;
  int minHeartrate;
  int averageHeartrate;
  float currentSpeed;
  float averageSpeed;
  float maxSpeed;
  float lapAverageSpeed;
  float lapMaxSpeed;
  float pace;
  float averagePace;
  float slope;
  float temperature;
  float airPressure;
  int satellites;
  int satellitesInFix;
  float bearing;
  float gpsSpeed;
  double latitude;
  double longitude;
  double distance;
  double lapDistance;
  double courseDistance;
  double[] verticalSpeeds;
  double[] descents;
  double[] minAltitudes;
  double[] maxAltitudes;
  double calories;
  float lapSpeed;
  float lapPace;
  String lapText;
  double lapStartDistance;
  double lapStartAscent;
  long lapStartTime;
  double lapStartAltitude;
  double homeLatitude;
  double homeLongitude;
  double courseLatitude;
  double courseLongitude;
  double targetLatitude;
  double targetLongitude;
  boolean useBarometer;
  boolean useElevationModel;
  int courseIndex;
  int courseSize;
  double courseOffset;
  double courseRemaining;
  float courseBearing;
  View popupView;
  String compassScale;
  ColorPalette[] colorPalettes;
  int paletteCount;
  ImageView compassImage;
  ThemeColors themeColors;

  /**
   * Sets defaults for the rest of the state; the field initialisers above have already run by the
   * time this body starts.
   */
  public sTracksRoot() {
    speedUnit = 2;
    distanceUnit = 2;
    altitudeUnit = 2;
    temperatureUnit = 2;
    firstStart = true;
    startCount = 0;
    lastLocationTime = 0L;
    lastSensorTime = 0L;
    gpsStatus = "";
    // sampleCapacity has to be assigned before the eight sample arrays below are sized from it, so
    // each gets 64 slots; averageWindow of 16 is a quarter of that.
    sampleCapacity = 64;
    sampleIndex = 0;
    averageWindow = 16;
    averageIndex = 0;
    sampleRate = 50;
    samplesX = new float[sampleCapacity];
    samplesY = new float[sampleCapacity];
    samplesZ = new float[sampleCapacity];
    sampleTimes = new int[sampleCapacity];
    sampleSteps = new int[sampleCapacity];
    sampleValidX = new boolean[sampleCapacity];
    sampleValidY = new boolean[sampleCapacity];
    sampleValidZ = new boolean[sampleCapacity];
    gravity = new float[3];
    geomagnetic = new float[3];
    timerInterval = 10;
    timerStart = 0L;
    timerLast = 0L;
    timerTicks = 0;
    timerRunning = false;
    // Every per-page array has nine slots, one for each page index 0..8.
    pageViews = new View[9];
    // The titles are joined from the values pageTitleBase and pageTitle4..pageTitle9 hold at this
    // moment; assigning those fields later does not change pageTitles.
    pageTitles = new String[]{pageTitleBase + " 1", pageTitleBase + " 2", pageTitleBase + " 3",
        pageTitle4, pageTitle5, pageTitle6, pageTitle7, pageTitle8, pageTitle9};
    // Five of the nine defaults are true, for pages 0, 1, 3, 4 and 5; pageVisible below starts all
    // false, and the page methods read pageVisible, not these defaults.
    pageDefaultVisible = new boolean[]{true, true, false, true, true, true, false, false, false};
    pageEnabled = new boolean[]{true, true, true, true, true, true, true, true, true};
    pageTypes = new int[]{8, 8, 9, 0, 2, 2, 2, 2, 2};
    // The ten themes appear in declaration order, so a theme index 0..9 runs from themeBlue to
    // themeBlack.
    colorThemes = new int[][]{themeBlue, themeDarkBlue, themeTeal, themeDarkTeal, themeRed,
        themeDarkRed, themeLightGray, themeGray, themeDarkGray, themeBlack};
    // Each default page color is a clone of a theme, so editing one page's pair never alters the
    // static theme constants or another page.
    defaultPageColors = new int[][]{themeBlue.clone(), themeTeal.clone(), themeGray.clone(),
        themeGray.clone(), themeDarkGray.clone(), themeDarkGray.clone(), themeGray.clone(), themeGray.clone(),
        themeGray.clone()};
    // clone copies only the outer array, so pageColors and defaultPageColors share the same nine
    // inner arrays. Writing pageColors[i][j] therefore also changes defaultPageColors[i][j], while
    // replacing pageColors[i] as a whole does not.
    pageColors = defaultPageColors.clone();
    // Each list is a single string with '@' between entries, ending in the literal entry "null";
    // the matching selection field starts empty.
    bikeTypes = "Road@MTB@Spinning@null";
    bikeType = "";
    places = "Home@null";
    place = "";
    runTypes = "Marathon@Training@null";
    runType = "";
    // pageVisible starts all false and pageOrder all zero until other code fills them.
    pageVisible = new boolean[9];
    pageOrder = new int[9];
    firstPage = 1;
    currentPage = 0;
    previousPage = 0;
    pageStep = 1;
    pageLayouts = new LinearLayout[9];
    pageScrollPositions = new int[9];
    fullScreen = false;
    landscape = false;
    typeface = Typeface.MONOSPACE;
    nightMode = false;
    selectedField = -1;
    textSizeLevel = 1;
    scrolling = false;
    scrollPosition = 0;
    appName = "sTracks";
    appVersion = "";
    currentTrackFile = null;
    currentCourseFile = null;
    trackName = "";
    trackTitle = "";
    trackComment = "";
    trackType = "";
    exportHelper = null;
    courseName = "";
    coursePath = "";
    courseTime = 0L;
    courseTitle = "";
    birthday = 0L;
    bodyHeight = 180.0F;
    bodyWeight = 70.0F;
    maxHeartrate = 180;
    heartrateLimit = 160;
    accountName = "";
    accountVerified = false;
    lastSyncTime = 0L;
    lastBackupTime = 0L;
    sportType = 0;
    speedLimit = 25.0F;
    speedLimitEnabled = false;
    calibrationFactor = 1.0F;
    defaultCalibrationFactor = 1.0F;
    minDistance = 50.0F;
    defaultMinDistance = 50.0F;
    minTimeInterval = 10000L;
    defaultMinTimeInterval = 10000L;
    minSpeed = 5.0F;
    defaultMinSpeed = 5.0F;
    smoothing = 1.0F;
    defaultSmoothing = 1.0F;
    minAccuracy = 3.0F;
    defaultMinAccuracy = 3.0F;
    pressureInterval = 1000;
    defaultPressureInterval = 1000;
    calibrationMode = 0;
    // -9999.0 is the invalid-altitude marker used throughout this state; getAltitude checks for
    // it.
    startAltitude = -9999.0;
    useGps = true;
    simulation = false;
    recordInterval = 1;
    recordCount = 0;
    lastTrackName = null;
    lastCourseName = null;
    lastMapName = null;
    lastExportName = null;
    hrName = "";
    hrAddress = "";
    hrType = "";
    hrId = -1;
    powerName = "";
    powerAddress = "";
    powerType = "";
    powerId = -1;
    cadenceName = "";
    cadenceAddress = "";
    cadenceId = -1;
    speedName = "";
    speedAddress = "";
    speedId = -1;
    // All four device lists start empty rather than null, so callers can iterate them before any
    // device is added.
    hrDevices = new ArrayList<>();
    powerDevices = new ArrayList<>();
    cadenceDevices = new ArrayList<>();
    speedDevices = new ArrayList<>();
    alert1Enabled = true;
    alert1Title = "";
    alert1Text = "";
    alert1Sound = "";
    alert2Enabled = true;
    alert2Value = 0;
    alert2Title = "";
    alert2Text = "";
    alert2Sound = "";
    alert3Enabled = true;
    alert3Value = 0;
    alert3Title = "";
    alert3Text = "";
    alert3Sound = "";
    alert4Enabled = true;
    alert4Value = 0;
    alert4Title = "";
    alert4Text = "";
    alert4Sound = "";
    alert5Enabled = true;
    alert5Value = 0;
    distanceAlertStep = 100;
    defaultDistanceAlertStep = 100;
    ascentAlertStep = 10;
    defaultAscentAlertStep = 10;
    // ascentLimits is an independent copy of the three default limits, so editing it keeps the
    // defaults for a reset.
    defaultAscentLimits = new int[]{1000, 1500, 2000};
    ascentLimits = defaultAscentLimits.clone();
    // soundEventNames, defaultSounds and defaultSoundLabels run in parallel, with sixteen entries
    // each. Index i of each one describes the same event; e.g. index 7 "New Lap" defaults to
    // "silent" with the label "Lautlos". The labels are German display text.
    soundEventNames = new String[]{"Heartrate Sensor", "Power Sensor", "Movement detected", "GPS-Signal found",
        "GPS-Signal lost", "Timer Start", "Timer Stop", "New Lap", "Heartrate Limit", "Distance Notification",
        "Ascent Notification", "Ascent Limit 1", "Ascent Limit 2", "Ascent Limit 3", "Course Found",
        "Course Lost"};
    defaultSounds = new String[]{"ecg", "theetone", "beep", "silent", "silent", "silent", "silent", "silent",
        "ecg", "silent", "tts", "cowbell", "hawkcall", "jodel", "tts", "tts"};
    defaultSoundLabels = new String[]{"ECG", "Theetone", "Beep", "Lautlos", "Lautlos", "Lautlos", "Lautlos",
        "Lautlos", "ECG", "Lautlos", "Sprachausgabe", "Kuhglocken", "Adlerschrei", "Jodeln", "Sprachausgabe",
        "Sprachausgabe"};
    // Both are copies, so changing a sound leaves the default tables unchanged.
    sounds = defaultSounds.clone();
    soundLabels = defaultSoundLabels.clone();
    vibrationEnabled = true;
    autoLap = false;
    autoStart = false;
    autoPause = true;
    mapEnabled = false;
    mapType = 0;
    mapZoom = 17;
    mapOffline = false;
    mapFollow = false;
    mapRotate = false;
    mapShowCourse = false;
    mapShowTrack = false;
    mapStyle = "OSM Road";
    defaultMapStyle = "OSM Road";
    // The chained assignment gives the default and the current value the same color: opaque red
    // for the track, and blue with alpha 85 of 255, about one third opaque, for the course.
    defaultTrackColor = trackColor = Color.argb(255, 255, 0, 0);
    trackWidth = 7;
    defaultTrackWidth = 7;
    defaultCourseColor = courseColor = Color.argb(85, 0, 0, 255);
    courseWidth = 8;
    defaultCourseWidth = 8;
    positionSize = 9;
    defaultPositionSize = 9;
    mapTilt = 0;
    defaultMapTilt = 0;
    mapDownloading = false;
    mapDownloaded = false;
    chartMode = 0;
    chartBars = 32;
    autoSaveInterval = 60;
    gpsInterval = 10;
    gpsSkip = 0;
    gpsAltitude = -9999.0;
    // altitudes and ascents have four slots, but the getters read only indices 0 to 2: index 2 for
    // the elevation model, 1 for the barometer and 0 as the fallback.
    altitudes = new double[]{-9999.0, -9999.0, -9999.0, -9999.0};
    courseAltitude = -9999.0;
    ascents = new double[]{0.0, 0.0, 0.0, 0.0};
    pitch = -100.0F;
    roll = -100.0F;
    azimuth = -100.0F;
    heartrate = 0;
    cadence = 0;
    power = 0;
    heartrateZone = 120;
    minHeartrate = 0;
    averageHeartrate = 0;
    currentSpeed = 0.0F;
    averageSpeed = 0.0F;
    maxSpeed = 0.0F;
    lapAverageSpeed = 0.0F;
    lapMaxSpeed = 0.0F;
    pace = 0.0F;
    averagePace = 0.0F;
    slope = 0.0F;
    temperature = 0.0F;
    airPressure = 0.0F;
    satellites = 0;
    satellitesInFix = 0;
    bearing = 0.0F;
    gpsSpeed = 0.0F;
    latitude = 0.0;
    longitude = 0.0;
    distance = 0.0;
    lapDistance = 0.0;
    courseDistance = 0.0;
    verticalSpeeds = new double[]{0.0, 0.0, 0.0};
    descents = new double[]{0.0, 0.0, 0.0};
    // Min and max altitudes start at the -9999 marker, not at extreme values, so the first real
    // reading has to be told apart from the marker.
    minAltitudes = new double[]{-9999.0, -9999.0, -9999.0};
    maxAltitudes = new double[]{-9999.0, -9999.0, -9999.0};
    calories = 0.0;
    lapSpeed = 0.0F;
    lapPace = 0.0F;
    lapText = null;
    lapStartDistance = 0.0;
    lapStartAscent = 0.0;
    lapStartTime = 0L;
    lapStartAltitude = -9999.0;
    // -9999 also marks unset coordinates for home, course and target.
    homeLatitude = -9999.0;
    homeLongitude = -9999.0;
    courseLatitude = -9999.0;
    courseLongitude = -9999.0;
    targetLatitude = -9999.0;
    targetLongitude = -9999.0;
    useBarometer = true;
    useElevationModel = true;
    courseIndex = 0;
    courseSize = 0;
    courseOffset = 0.0;
    courseRemaining = 0.0;
    courseBearing = 0.0F;
    popupView = null;
    // A text strip of dashes and '|' ticks carrying the heading labels N, NO, O, SO, S, SW, W, NW
    // and N again, and ending in "xxxxx".
    compassScale = "-----|-----N-----|-----NO----|-----O-----|-----SO----|-----S-----|-----SW----|-----W-----|-----NW----|-----N-----|-----xxxxx";
    // A fixed capacity of 256 palette slots, with paletteCount starting at 0 because none are
    // filled yet.
    colorPalettes = new ColorPalette[256];
    paletteCount = 0;
    compassImage = null;
    themeColors = null;
  }

  public Context getActivityContext() {
    return context;
  }

  public String getTtsLanguage() {
    return ttsLanguage;
  }

  /**
   * Loops over pageViews.length, which is 9, while reading pageVisible, so both arrays must be at
   * least that long; with every entry false the result is 0.
   */
  public int getVisiblePageCount() {
    int count = 0;
    for (int i = 0; i < pageViews.length; i++) {
      if (pageVisible[i]) {
        count++;
      }
    }
    return count;
  }

  public int getLayoutMode() {
    return layoutMode;
  }

  public String getAccountName() {
    return accountName;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  // maps a (cyclic) position to the index of the corresponding visible page
  public int getVisiblePageIndex(int position) {
    // At least one page must be visible, since a count of 0 makes the modulo throw
    // ArithmeticException. The loop counts remaining down over visible pages only. E.g. with pages
    // 0, 1, 3, 4 and 5 visible and position 7, remaining is 7 % 5 = 2; pages 0 and 1 use it up,
    // page 2 is skipped, and page 3 is returned.
    int remaining = position % getVisiblePageCount();
    int index = 0;
    while (index < pageViews.length) {
      if (pageVisible[index]) {
        if (remaining == 0) {
          break;
        }
        remaining--;
      }
      index++;
    }
    // A negative position leaves remaining negative, so it never reaches zero; the loop then runs
    // off the end and this fallback returns page 0.
    return index < pageViews.length ? index : 0;
  }

  // seconds since epoch to date string
  protected String formatTime(long seconds) {
    // Zero or negative input gives an empty string instead of an epoch date.
    if (seconds <= 0L) {
      return "";
    }
    // Multiplies by 1000 because SimpleDateFormat expects milliseconds; e.g. 86400 formats as one
    // day after the epoch. A new formatter is built on each call, using the device's default
    // locale and time zone.
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Long.valueOf(seconds * 1000L));
  }

  public double getVerticalSpeed() {
    // Sources are tried in the order elevation model (index 2), then barometer (index 1), then
    // index 0. Only a strictly positive value is taken from 2 or 1; e.g. {0.5, -0.2, 0.0} with
    // both flags set returns 0.5. Index 0 is returned whatever its sign.
    if (useElevationModel && verticalSpeeds[2] > 0.0) {
      return verticalSpeeds[2];
    }
    if (useBarometer && verticalSpeeds[1] > 0.0) {
      return verticalSpeeds[1];
    }
    return verticalSpeeds[0];
  }

  public double getDescent() {
    // Unlike getVerticalSpeed and getAltitude, the flag alone decides here: with useElevationModel
    // set, descents[2] is returned even if it is 0.
    if (useElevationModel) {
      return descents[2];
    }
    if (useBarometer) {
      return descents[1];
    }
    return descents[0];
  }

  // -9999 marks an invalid altitude
  public double getAltitude() {
    // A source is skipped while it still holds -9999, but index 0 is returned unchecked, so
    // callers can still get the marker when no source has a reading.
    if (useElevationModel && altitudes[2] != -9999.0) {
      return altitudes[2];
    }
    if (useBarometer && altitudes[1] != -9999.0) {
      return altitudes[1];
    }
    return altitudes[0];
  }

  public double getAscent() {
    // As in getDescent, the flags alone pick the source, without looking at the stored value.
    if (useElevationModel) {
      return ascents[2];
    }
    if (useBarometer) {
      return ascents[1];
    }
    return ascents[0];
  }

  protected String format(String pattern, Object... args) {
    String result;
    try {
      // Locale.US keeps '.' as the decimal separator whatever the device locale; e.g.
      // format("%.1f", 2.5) gives "2.5".
      result = String.format(Locale.US, pattern, args);
    } catch (Exception e) {
      // A bad pattern or an argument mismatch is logged through the subclass's writeLog and turned
      // into an empty string, so the exception never reaches the caller.
      writeLog(e.toString());
      result = "";
    }
    return result;
  }

  /**
   * These are the hooks a concrete subclass has to implement; of them, the shown code calls only
   * writeLog, from format.
   */
  abstract void initLayout();

  abstract void initSensors();

  abstract void showToast(String text);

  abstract void setScreenAlwaysOn(boolean on);

  abstract void startTracking();

  abstract void stopTracking();

  abstract void selectPage(int page);

  abstract void updatePages();

  abstract void showColorChooser(int index, int[] colors, int mode);

  abstract void playSound(int sound);

  abstract void setGpsEnabled(boolean enabled);

  abstract void refreshCharts();

  abstract void refreshStatus();

  /**
   * Public, unlike most hooks, so it can be called from outside this package; showError below is
   * public as well.
   */
  public abstract void showMessage(String text);

  abstract void updateTitle();

  abstract void setViewBackground(View view, int color);

  abstract void setScreenOrientation(int orientation);

  abstract void setViewTextSize(View view, float size);

  abstract void setViewTextColor(View view, int color);

  abstract void setViewPadding(View view, int left, int top, int right, int bottom);

  abstract void setViewVisibility(View view, int visibility);

  abstract void setViewHeight(View view, int height);

  abstract void setStatusBarColor(Window window, int color);

  abstract void speak(String text);

  abstract void showInfo(String text);

  abstract void showWarning(String text);

  public abstract void showError(String text);

  abstract void writeDebug(String text);

  abstract void vibrate(long millis);

  abstract void startServices();

  /**
   * Reached from format whenever formatting throws, so it has to work without relying on format
   * succeeding.
   */
  abstract void writeLog(String text);

  abstract void stopServices();

  abstract void showAlert(String title, String text);

  abstract void saveSettings();

  abstract void showTimedAlert(String title, String text, long millis);

  abstract void loadSettings();

  abstract void updateLayout(int mode);

  abstract void resetTrack();

  abstract void acquireWakeLock();

  abstract void releaseWakeLock();

  abstract void connectSensors();

  abstract void disconnectSensors();

  abstract void exitApp();

  abstract Drawable loadDrawable(int resId);
}
