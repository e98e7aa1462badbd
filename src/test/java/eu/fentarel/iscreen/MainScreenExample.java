/*
 * Prints each row of the main screen's table as "rowN: " plus its status text, found as the first
 * child of each row.
 */
package eu.fentarel.iscreen;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the main screen under Robolectric, through the manifest's application, and prints its
 * seven rows. Not part of the default test run: mvn -q test -Dtest=MainScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

	@Test
	public void printMainScreen() {
		ProjectIntelliScreenActivity activity = Robolectric.buildActivity(ProjectIntelliScreenActivity.class).setup().get();
		// The table is the parent of accelerometerRow, and each child must be a ViewGroup whose
		// first child is a TextView, or the casts fail.
		ViewGroup table = (ViewGroup) activity.accelerometerRow.getParent();
		for (int i = 0; i < table.getChildCount(); i++) {
			TextView status = (TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			System.out.println("row" + (i + 1) + ": " + status.getText());
		}
	}
}
