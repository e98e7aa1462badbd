/*
 * Tests drive ISService and OverlayManager under Robolectric and check the overlay view held by
 * the shadow window manager. The first test starts the real service through ServiceRunner with
 * every HUD and filter setting on. It reads the values the first worker pass pushed into the
 * overlay and draws the overlay onto a bitmap canvas. It then puts usage-stats foreground apps in
 * front, running one pass each, to see the overlay removed and attached again. The second test
 * calls setup and refresh directly, without the service, to see the overlay attached exactly while
 * HUD or filter is on.
 */
package eu.fentarel.iscreen;

import static eu.fentarel.iscreen.ServiceRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends ServiceRunner {
	/**
	 * Idles the main looper first, so any attach or removal queued on the main thread has happened
	 * before the shadow window manager's view list is read; tests call it again after every
	 * change.
	 */
	List<View> attached() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void serviceShowsOverlayAndTakesItDownForInstaller() throws Exception {
		ctx.setPermaHudActive(true);
		ctx.setPermaHudAccActive(true);
		ctx.setPermaHudCpuActive(true);
		ctx.setPermaHudVApp(true);
		ctx.setPermaHudLightSActive(true);
		ctx.setFilterActive(true);
		ctx.setFilterOpacity(80);
		// Storing the service in the inherited field lets ServiceRunner.tearDown stop it and join
		// its worker even when an assertion below fails.
		service = start();
		OverlayView overlay = OverlayManager.overlay;
		assertTrue(attached().contains(overlay));
		assertEquals(100f, overlay.deviationPercent, 0.01f);
		// cpuPercent is only bounded to 0..100, not pinned to a value.
		assertTrue(overlay.cpuPercent >= 0 && overlay.cpuPercent <= 100);
		assertTrue(overlay.showTopDot);
		assertTrue(overlay.showBottomDot);
		assertFalse(overlay.bottomDotGreen);
		assertEquals(80, overlay.backgroundAlpha);
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		// The test expects the circle drawn at index 1 to be green and the one at index 2 red, in
		// the order draw issues them; red agrees with bottomDotGreen being false.
		assertEquals(Color.GREEN, shadowOf(canvas).getDrawnCircle(1).paint.getColor());
		assertEquals(Color.RED, shadowOf(canvas).getDrawnCircle(2).paint.getColor());
		// inFront makes usage stats report the package as most recently used, and pass() runs one
		// worker pass so the service sees it; with the package installer in front no overlay may
		// stay attached.
		inFront(ctx, "com.android.packageinstaller");
		pass();
		assertTrue(attached().isEmpty());
		inFront(ctx, "com.example.other");
		pass();
		// Another app in front brings back exactly one view, and it is whatever
		// OverlayManager.overlay holds now.
		assertEquals(1, attached().size());
		assertTrue(attached().contains(OverlayManager.overlay));
	}

	@Test
	public void overlayAttachedWhileHudOrFilterOnAndFedByRefresh() throws Exception {
		// After reset every HUD and filter setting is off, so setup attaches nothing.
		OverlayManager.setup(ctx, null);
		assertTrue(attached().isEmpty());
		ctx.setFilterActive(true);
		ctx.setFilterOpacity(120);
		OverlayManager.setup(ctx, null);
		assertEquals(1, attached().size());
		OverlayManager.refresh();
		OverlayView overlay = OverlayManager.overlay;
		assertEquals(120, overlay.backgroundAlpha);
		// With the HUD off, refresh leaves -1 in deviationPercent and cpuPercent and hides both
		// dots.
		assertEquals(-1f, overlay.deviationPercent, 0f);
		assertEquals(-1, overlay.cpuPercent);
		assertFalse(overlay.showTopDot || overlay.showBottomDot);
		ctx.setFilterActive(false);
		ctx.setPermaHudActive(true);
		OverlayManager.setup(ctx, null);
		OverlayManager.refresh();
		assertEquals(1, attached().size());
		// Filter off but HUD on keeps one view attached, and the overlay captured earlier now has
		// backgroundAlpha -1.
		assertEquals(-1, overlay.backgroundAlpha);
		ctx.setPermaHudActive(false);
		OverlayManager.setup(ctx, null);
		assertTrue(attached().isEmpty());
	}
}
