/*
 * Base fragment that adds a help mode and a fade-out animation when the fragment leaves. The help
 * button wired in onActivityCreated switches help mode on and off through HelpClickListener. While
 * help is on, HelpUtil highlights views under the activity's content view and a hint toast is
 * shown. Subclasses call showHelpFor at the start of their click handling, so a click on a
 * highlighted view shows more information instead of acting. onPause ends help mode.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.HelpUtil;

public class HelpFragment extends Fragment {

	// *******************************************************************************************
	// * FIELDS
	// *******************************************************************************************

	private ImageButton helpButton;
	/**
	 * True from enableHelp until disableHelp; HelpClickListener reads it to decide which of the
	 * two to call.
	 */
	boolean helpActive = false;
	/**
	 * Kept so that disableHelp can cancel the hint if it is still on screen.
	 */
	private Toast helpToast = null;
	/**
	 * Set in onActivityCreated and null before that, so the help methods need the activity to have
	 * been created first.
	 */
	protected Activity activity;

	// *******************************************************************************************
	// * METHODS
	// *******************************************************************************************

	/** Shows help for the given view if help mode is active. */
	public final boolean showHelpFor(View selectedView) {
		// Returns true only when help mode was on and the view is highlighted, which tells the
		// caller to skip its normal action.
		boolean helpShown = false;
		if (helpActive && HelpUtil.isHighlighted(selectedView)) {
			// Help mode ends after the first help lookup, so each session explains one view.
			disableHelp();
			// toggle the view if help was enabled
			if (selectedView instanceof CheckBox) {
				final CheckBox cb = (CheckBox) selectedView;
				cb.toggle();
			} else if (selectedView instanceof RadioButton) {
				final RadioButton rb = (RadioButton) selectedView;
				rb.toggle();
			}
			HelpUtil.showMoreInfo(activity, selectedView);
			helpShown = true;
		}
		return helpShown;
	}

	// *******************************************************************************************
	// * INIT & RESULT
	// *******************************************************************************************

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};
	
	

	// *******************************************************************************************
	// * LIFE CYCLE
	// *******************************************************************************************

	/**
	 * making fragment fade out when it leaves
	 * 
	 */
	@Override
	public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		AlphaAnimation anim = null;
		// Only exits get an animation: a 500 ms fade from opaque to transparent. Returning null on
		// enter leaves the enter transition to the fragment manager.
		if (!enter) {
			anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
		}
		return anim;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		activity = getActivity();
		// A layout without this id leaves helpButton null and gets no listener, so help mode
		// cannot be entered and the methods that use helpButton are not reached.
		helpButton = (ImageButton) getView().findViewById(R.id.imgHelp);
		if (helpButton != null) {
			helpButton.setOnClickListener(new HelpClickListener(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Help mode does not last past the fragment leaving the foreground.
		if (helpActive) {
			disableHelp();
		}
	}

	// *******************************************************************************************
	// * HELP MODE
	// *******************************************************************************************

	/** Enables help mode. Enumerates the view tree and shows a hint. */
	public final void enableHelp() {
		helpActive = true;

		// Highlights are gathered from the activity's whole content view, not only from this
		// fragment's view.
		final View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		HelpUtil.collectHighlights(content);
		helpToast = HelpUtil.showHelpToast(activity);
		helpButton.setImageDrawable(getResources().getDrawable(R.drawable.help_active));
	}

	/** Used to disable help - e.g. by clicking again */
	public final void disableHelp() {
		helpActive = false;
		// The call takes no view because HelpUtil holds the highlight list itself, so clearing is
		// not limited to this fragment.
		HelpUtil.clearHighlights();

		helpButton.setImageDrawable(getResources().getDrawable(R.drawable.help));
		if (helpToast != null) {
			helpToast.cancel();
		}
	}

}
