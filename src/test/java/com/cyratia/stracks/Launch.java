/*
 * Starts sTracks through the whole Robolectric lifecycle and prints what its screen shows for
 * checking by eye, asserting nothing.
 */
package com.cyratia.stracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts sTracks as Android does and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() {
    sTracks app = Robolectric.buildActivity(sTracks.class).setup().get();
    // Window title, title view, status and the two button labels are printed on one line.
    System.out.println(app.getTitle() + " | " + app.titleView.getText() + " | " + app.statusView.getText()
        + " | [" + app.startButton.getText() + "] [" + app.stopButton.getText() + "]");
  }
}
