/*
 * Tests the quick-setup wizard and the navigation home-screen widget under Robolectric. The wizard
 * test walks a ViewPager of five positions: 0 is the start screen, 1 to 3 hold settings fragments
 * and 4 is the end screen. At each step it checks the Next button's visibility and the title
 * counter, then checks that both the finish and cancel buttons end the activity. The widget test
 * creates a widget, clicks each of its buttons and replays each started intent into
 * FragmentContainerActivity to see which fragment is shown.
 */
package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;

import fragments.AccelerometerActivity;
import fragments.AppListFragment;
import fragments.LightsensorActivity;
import fragments.NotificationActivity;
import fragments.PeripherieFragment;
import fragments.ScreenTimeoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class QuickSetupAndWidgetTest {

	/**
	 * Page changes and title updates go through the main looper, so every click is followed by
	 * this before checking.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quickSetupWalksItsFivePages() {
		ActivityController<QuickSetupActivity> controller = Robolectric.buildActivity(QuickSetupActivity.class).setup();
		QuickSetupActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View next = activity.findViewById(R.id.btNext);
		TextView title = (TextView) activity.findViewById(R.id.quickSetupHelpMsg);
		// On the start page Next is hidden; useQuickSetup is the only way forward.
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals("Quick setup", title.getText().toString());

		activity.findViewById(R.id.useQuickSetup).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals("Quick setup (1/3)", title.getText().toString());
		Class<?>[] pages = {ScreenTimeoutActivity.class, AppListFragment.class, AccelerometerActivity.class};
		// Positions 1 to 3 map to pages[page - 1]; "android:switcher:<pagerId>:<position>" is the
		// tag FragmentPagerAdapter gives the fragments it adds, so the lookup finds the fragment
		// at that position.
		for (int page = 1; page <= 3; page++) {
			assertSame(pages[page - 1], activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getClass());
			next.performClick();
			idle();
		}
		// After three Next clicks the pager sits at 4, Next hides again, the counter leaves the
		// title and cancel is gone, so useQuickSetup now acts as the finish button.
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals("Quick setup", title.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.cancelQuickSetup).getVisibility());
		activity.findViewById(R.id.useQuickSetup).performClick();
		assertTrue(activity.isFinishing());
		// Runs the rest of the lifecycle so the first wizard is torn down before a second one is
		// built.
		controller.pause().stop().destroy();

		// A fresh wizard checks that cancel on the start page also finishes the activity.
		controller = Robolectric.buildActivity(QuickSetupActivity.class).setup();
		controller.get().findViewById(R.id.cancelQuickSetup).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void navigationWidgetButtonsOpenTheirPages() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget runs WidgetProvider for a new id and inflates widget_layout; getViewFor
		// returns that view with the click handlers the provider set.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
		View widget = widgets.getViewFor(id);
		// buttons and pages are parallel arrays: clicking buttons[i] must end with pages[i] shown.
		int[] buttons = {R.id.accelerometer, R.id.vApps, R.id.timeout, R.id.peripherie, R.id.benachrichtigung, R.id.light};
		Class<?>[] pages = {AccelerometerActivity.class, AppListFragment.class, ScreenTimeoutActivity.class,
				PeripherieFragment.class, NotificationActivity.class, LightsensorActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			widget.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass reads only
			// the one its own click started.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The intent is replayed into a real FragmentContainerActivity, which picks its
			// fragment from the intent extras; the fragment in fragment_container_layout must be
			// exactly the expected class.
			ActivityController<FragmentContainerActivity> page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
			assertSame(pages[i], page.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout).getClass());
			page.pause().stop().destroy();
		}
	}
}
