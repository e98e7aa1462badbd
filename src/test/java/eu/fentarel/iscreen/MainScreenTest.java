package eu.fentarel.iscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;


import eu.pyrobytestudio.intelliscreen.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void statusTextsFollowStoredSettings() {
		CustomCtx ctx = (CustomCtx) org.robolectric.RuntimeEnvironment.getApplication();
		ctx.setScreenTimeout(45000);
		ctx.setStartServiceOnBoot(true);
		ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("accelerometerh", true).commit();
		ProjectIntelliScreenActivity activity = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		assertEquals("Position active", ((TextView) activity.findViewById(R.id.status1)).getText().toString());
		assertEquals("45 seconds", ((TextView) activity.findViewById(R.id.status3)).getText().toString());
		assertEquals("Starts on boot", ((TextView) activity.findViewById(R.id.status4)).getText().toString());
	}
}
