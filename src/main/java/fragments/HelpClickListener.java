/*
 * Toggles the fragment's help mode from the help button. If helpActive is set, the click turns
 * help off; otherwise it turns help on.
 */
package fragments;

import android.view.View;

final class HelpClickListener implements View.OnClickListener {

	final HelpFragment fragment;

	HelpClickListener(HelpFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.helpActive) {
			fragment.disableHelp();
		} else {
			fragment.enableHelp();
		}
	}
}
