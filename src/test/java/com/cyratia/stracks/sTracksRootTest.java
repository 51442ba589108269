/*
 * Checks the page, altitude and formatting rules inherited from sTracksRoot on an activity built
 * by sTracksTest.start, overwriting its arrays and flags directly.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The rules that the jobs rest on, in sTracksRoot, through a started sTracks.
 */
@RunWith(RobolectricTestRunner.class)
public class sTracksRootTest {

  @Test
  public void visiblePageIndexWrapsSkipsHiddenPagesAndFallsBack() {
    sTracks app = sTracksTest.start();
    // visible by default: pages 0, 1, 3, 4 and 5
    assertEquals(3, app.getVisiblePageIndex(2));
    assertEquals(0, app.getVisiblePageIndex(5));
    assertEquals(1, app.getVisiblePageIndex(6));
    assertEquals(0, app.getVisiblePageIndex(-1));
    Arrays.fill(app.pageVisible, false);
    assertThrows(ArithmeticException.class, () -> app.getVisiblePageIndex(0));
  }

  @Test
  public void altitudeSourcesFollowTheFlagsInOrder() {
    sTracks app = sTracksTest.start();
    // -9999.0 marks an empty slot: slot 2 wins while set, and with slot 1 empty the GPS slot 0
    // follows.
    app.altitudes = new double[]{100.0, -9999.0, 300.0, -9999.0};
    assertEquals(300.0, app.getAltitude(), 0.0);
    app.altitudes[2] = -9999.0;
    assertEquals(100.0, app.getAltitude(), 0.0);
    app.altitudes[0] = -9999.0;
    assertEquals(-9999.0, app.getAltitude(), 0.0);

    app.ascents = new double[]{1.0, 2.0, 0.0, 4.0};
    app.descents = new double[]{5.0, 6.0, 0.0};
    // With both flags on, slot 2 is taken even when it is 0; clearing the flags falls back to slot
    // 1, then slot 0.
    assertEquals(0.0, app.getAscent(), 0.0);
    assertEquals(0.0, app.getDescent(), 0.0);
    app.useElevationModel = false;
    assertEquals(2.0, app.getAscent(), 0.0);
    assertEquals(6.0, app.getDescent(), 0.0);
    app.useBarometer = false;
    assertEquals(1.0, app.getAscent(), 0.0);
    assertEquals(5.0, app.getDescent(), 0.0);

    app.useElevationModel = app.useBarometer = true;
    app.verticalSpeeds = new double[]{1.0, -2.0, 0.0};
    assertEquals(1.0, app.getVerticalSpeed(), 0.0);
    app.verticalSpeeds[1] = 2.0;
    assertEquals(2.0, app.getVerticalSpeed(), 0.0);
  }

  @Test
  public void badTextGivesAnEmptyString() {
    sTracks app = sTracksTest.start();
    // A format that does not fit its argument gives an empty string and logs the exception under
    // the sTracks tag.
    assertEquals("", app.format("%d", "not a number"));
    assertTrue(ShadowLog.getLogsForTag("sTracks").get(0).msg.contains("IllegalFormatConversion"));
    assertEquals("", app.formatTime(0L));
    assertEquals("", app.formatTime(-5L));
  }
}
