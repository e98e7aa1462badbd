/*
 * Checks the help mode of the settings pages. The help icon toggles a highlight on views that have
 * help, and while help is on, a tap on such a view shows a list of more-information options
 * instead of acting. Pages are opened with ExtendedSettingsTest's helpers. The list's items open a
 * web page about the view or leave help mode.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;

import eu.fentarel.iscreen.CustomCtx;
import eu.pyrobytestudio.intelliscreen.full.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpModeTest {
	/**
	 * Text colour that help mode gives to views with help.
	 */
	static final int HIGHLIGHT = Color.rgb(122, 216, 255);
	final CustomCtx ctx = (CustomCtx) RuntimeEnvironment.getApplication();

	/** Help on, then a tap on the box: returns the more-information list. */
	static AlertDialog helpFor(Activity page, int id) {
		page.findViewById(R.id.imgHelp).performClick();
		page.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void helpTapShowsMoreInfoListInsteadOfActing() {
		Activity page = ExtendedSettingsTest.openPage();
		CheckBox boot = (CheckBox) page.findViewById(R.id.cbStartOnBoot);
		page.findViewById(R.id.imgHelp).performClick();
		// The first help click highlights the box, and the second restores its colour.
		assertEquals(HIGHLIGHT, boot.getCurrentTextColor());
		page.findViewById(R.id.imgHelp).performClick();
		assertNotEquals(HIGHLIGHT, boot.getCurrentTextColor());

		AlertDialog list = helpFor(page, R.id.cbStartOnBoot);
		List<String> options = Arrays.asList(ctx.getResources().getStringArray(R.array.moreHelpOptions));
		assertEquals(options, Arrays.asList(shadowOf(list).getItems()));
		// The help tap left the box and its stored option unchanged.
		assertFalse(boot.isChecked() || ctx.getStartServiceOnBoot());
		shadowOf(list).clickOnItem(0);
		// Item 0 opens a view intent whose data ends with the tapped box's id name.
		assertTrue(ExtendedSettingsTest.started(page, Intent.ACTION_VIEW).getDataString().endsWith("=cbStartOnBoot-12"));

		shadowOf(helpFor(page, R.id.cbAnimationsDisabled)).clickOnItem(1);
		// Item 1 opens a web spreadsheet, as the contact button does.
		assertTrue(ExtendedSettingsTest.started(page, Intent.ACTION_VIEW).getDataString().startsWith("https://docs.google.com/spreadsheet/"));
		list = helpFor(page, R.id.cbStartOnBoot);
		shadowOf(list).clickOnItem(2);
		// Item 2 closes the list without touching either option. The next plain click on the box
		// then stores its option, so help mode has ended.
		assertFalse(list.isShowing() || ctx.getAnimationsDisabled() || ctx.getStartServiceOnBoot());

		boot.performClick();
		assertTrue(ctx.getStartServiceOnBoot());

		// Paid notification options are turned on first, so the loop can show that help taps leave
		// them alone.
		ctx.setPermaHudActive(true);
		ctx.setPermaHudAccActive(true);
		ctx.setPermaHudCpuActive(true);
		Activity notes = ExtendedSettingsTest.openPage(R.id.row6);
		CheckBox master = (CheckBox) notes.findViewById(R.id.cbActivatePermaHud);
		for (int id : new int[]{R.id.cbActivatePermaHud, R.id.cbActivateLightS}) {
			int shown = ShadowDialog.getShownDialogs().size();
			list = helpFor(notes, id);
			// Each help tap shows exactly one new dialog, the same options list.
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			assertEquals(options, Arrays.asList(shadowOf(list).getItems()));
			assertTrue(master.isChecked() && ctx.getPermaHudAccActive() && ctx.getPermaHudCpuActive());
			assertFalse(((CheckBox) notes.findViewById(R.id.cbActivateLightS)).isChecked() || ctx.getPermaHudLightSActive());
		}
		// Outside help mode, the master box clears all three options.
		master.performClick();
		assertFalse(ctx.getPermaHudActive() || ctx.getPermaHudAccActive() || ctx.getPermaHudCpuActive());
	}

	@Test
	public void onlyEnabledViewsWithHelpAreHighlighted() {
		Activity page = ExtendedSettingsTest.openPage();
		CheckBox animations = (CheckBox) page.findViewById(R.id.cbAnimationsDisabled);
		// Disabled before help is turned on, so it must not be highlighted; the about button has
		// no help and stays plain too.
		animations.setEnabled(false);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		page.findViewById(R.id.imgHelp).performClick();
		assertNotEquals(HIGHLIGHT, animations.getCurrentTextColor());
		assertNotEquals(HIGHLIGHT, ((android.widget.Button) page.findViewById(R.id.btAbout)).getCurrentTextColor());
		animations.setEnabled(true);
		// Enabled again while help is on, the box acts normally and no new dialog appears, so only
		// views enabled when help started get help handling.
		animations.performClick();
		assertTrue(ctx.getAnimationsDisabled());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
