/*
 * Flags the main activity as animating while an animation runs; when it ends, it opens the
 * fragment container screen and clears the flag.
 */
package eu.fentarel.iscreen;

import android.content.Intent;
import android.view.animation.Animation;

final class ProjectAnimationListener implements Animation.AnimationListener {

	final ProjectIntelliScreenActivity activity;
	
	ProjectAnimationListener(ProjectIntelliScreenActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// The new screen is started before the flag clears, so animating stays true until the
		// launch is requested.
		final Intent i = new Intent(activity, FragmentContainerActivity.class);
		
		activity.startActivity(i);
		activity.animating = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {
		activity.animating = true;
	}	
}
