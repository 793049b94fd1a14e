/*
 * Checks under Robolectric that the manifest's application object is a MovieApplication with its
 * app name resource. It also checks that break points keep one entry per path, with an updated
 * path moved to the end.
 */
package com.j265.yunnan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MovieApplicationTest {

    @Test
    public void breakPointsKeepOneEntryPerPathNewestLast() {
        // The manifest's application class, created with its native library and aapt's resources.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MovieApplication);
        MovieApplication app = (MovieApplication) RuntimeEnvironment.getApplication();
        assertEquals("手机电影", app.getString(R.string.app_name));

        // a.mp4 is set twice, so the list should hold two entries: b.mp4 at index 0 and a.mp4 at
        // index 1 with the later value 30.
        app.setBreakPointTime("a.mp4", 10);
        app.setBreakPointTime("b.mp4", 20);
        app.setBreakPointTime("a.mp4", 30);

        assertEquals(2, app.getBreakPointListSize());
        assertEquals(Integer.valueOf(30), app.getBreakPointListItem(1).get("a.mp4"));
        assertEquals(30, app.getBreakPointTime("a.mp4"));
        assertEquals(20, app.getBreakPointTime("b.mp4"));
        // A path that was never set reads as 0.
        assertEquals(0, app.getBreakPointTime("unknown.mp4"));
    }
}
