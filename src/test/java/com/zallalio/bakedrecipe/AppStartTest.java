package com.zallalio.bakedrecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.zallalio.bakedrecipe.activity.MainActivity;
import com.zallalio.bakedrecipe.activity.SplashActivity;
import com.zallalio.bakedrecipe.view.SlidingTabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Each test gets a fresh application, so the providers are set up again before every test.
     */
    @Before
    public void setUp() {
        Host.startProviders();
    }

    @Test
    public void launcherOpensMainActivityWithDrawerSearchBarAndFourTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts MainActivity and finishes during setup, so both can be checked without
        // idling.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the splash's intent starts MainActivity as the launcher chain would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work posted during setup before the views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull((DrawerLayout) main.findViewById(R.id.drawer_layout));
        assertNotNull((FloatingSearchView) main.findViewById(R.id.floating_search_view));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The strip's first child holds one TextView per pager page, in page order.
        LinearLayout tabs = (LinearLayout) ((SlidingTabLayout) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        String[] titles = {"Category", "Popularity", "Latest", "Sharing zone"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenTwiceWithinTwoSecondsClosesMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opens without animation so the drawer is open at once; the close that back triggers does
        // animate.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // 60 frames of 16 ms is about one second; calling computeScroll each frame steps the close
        // animation to its end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer, so no exit toast has been shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());

        // No clock is advanced between these presses, so all of them fall inside the two-second
        // exit window.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
