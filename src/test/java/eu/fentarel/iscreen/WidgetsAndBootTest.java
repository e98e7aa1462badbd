/*
 * Drives the on/off home-screen widget and the boot receiver under Robolectric, using the
 * ServiceRunner helpers it extends and imports statically. The widget test starts the service and
 * routes the provider's updates back into the shadow widget host. It then taps the widget and
 * checks the icon it draws, together with the pause flag and held(). The boot test sends
 * ACTION_BOOT_COMPLETED twice, before and after the start-on-boot option is set, and checks which
 * service start was queued.
 */
package eu.fentarel.iscreen;

import static eu.fentarel.iscreen.ServiceRunner.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import eu.pyrobytestudio.intelliscreen.full.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsAndBootTest extends ServiceRunner {
	/**
	 * Clicks the widget image, runs what that click posted to the main looper, then calls pass()
	 * before reading. The view is fetched again because an update replaces the widget's views, so
	 * the first ImageView would still show the old drawable. Returns the resource id the new
	 * drawable was made from.
	 */
	int tapAndReadIcon(ShadowAppWidgetManager widgets, int id) throws Exception {
		widgets.getViewFor(id).findViewById(R.id.widget_screen_on_off_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pass();
		ImageView icon = widgets.getViewFor(id).findViewById(R.id.widget_screen_on_off_img);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void onOffWidgetTogglesPauseAndLastRemovalUnpauses() throws Exception {
		ctx.setForceScreenAlwaysOn(true);
		service = start();
		AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
		ShadowAppWidgetManager widgets = shadowOf(manager);
		// The widget host: an update sent for the provider reaches its widgets.
		Field host = AppWidgetManager.class.getDeclaredField("mService");
		host.setAccessible(true);
		// Every call on the service is handled as a provider update: argument 0 must be a
		// ComponentName and argument 1 the RemoteViews, which are then applied to each widget id
		// of that provider.
		host.set(manager, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IAppWidgetService.class },
				(proxy, method, args) -> {
					manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
					return null;
				}));
		int id = widgets.createWidget(WidgetProviderIntelliScreenActivated.class, R.layout.widget_layout_intelliscreen_on_off);
		// The first tap pauses: the icon turns red, the paused flag is set and held() is false;
		// the second tap reverses all three.
		assertEquals(R.drawable.widget_icon_active_red_96, tapAndReadIcon(widgets, id));
		assertTrue(ctx.getServicePaused());
		assertFalse(held());
		assertEquals(R.drawable.widget_icon_active_green_96, tapAndReadIcon(widgets, id));
		assertTrue(held());
		// A third tap pauses again, so the disable broadcast below has a pause to undo.
		tapAndReadIcon(widgets, id);
		// ACTION_APPWIDGET_DISABLED is what the provider gets when its last widget goes;
		// afterwards the pause is cleared and held() is true again.
		broadcast(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(ctx, WidgetProviderIntelliScreenActivated.class));
		pass();
		assertFalse(ctx.getServicePaused());
		assertTrue(held());
	}

	@Test
	public void bootStartsServiceOnlyWhenOptionOn() {
		broadcast(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With the option still off, the boot broadcast queues no service start.
		assertNull(shadowOf(ctx).getNextStartedService());
		ctx.setStartServiceOnBoot(true);
		broadcast(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ISService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
	}
}
