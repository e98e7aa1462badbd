/*
 * Finishes a mode switch when the fade-out ends: swaps the radio labels, unchecks the always-on
 * radio, then fades both radios back in over 500 ms.
 */
package fragments;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FadeAnimationListener implements Animation.AnimationListener 
{
	final PeripherieFragment fragment;
	
	FadeAnimationListener (PeripherieFragment f) 
    {
		fragment = f;
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		fragment.swapRadioTexts();
		fragment.alwaysOnRadio.setChecked(false);
		AlphaAnimation fade = new AlphaAnimation(0,1);
		fade.setDuration(500);
		// Keeps them fully visible afterwards, since the fade-out's fill left them transparent.
		fade.setFillAfter(true);
		fragment.activateRulesRadio.startAnimation(fade);
		fragment.alwaysOnRadio.startAnimation(fade);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
}
