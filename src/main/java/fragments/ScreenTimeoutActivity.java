/*
 * Page for picking the screen timeout on a minutes wheel and a seconds wheel. onActivityCreated
 * sets up the wheels and positions them from the stored timeout, or from the system one when none
 * is stored. Listener classes attached to the wheels receive their changes, and updateTimeout
 * turns the picked minutes and seconds into milliseconds. saveTimeout, called on every pause,
 * stores that value in CustomCtx and in the system setting.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.DebugLog;
import eu.fentarel.iscreen.ScreenTimeoutSettings;
import eu.fentarel.iscreen.WidgetUtils;

import kankan.wheel.demo.NumericWheelAdapter;
import kankan.wheel.demo.WheelView;

public class ScreenTimeoutActivity extends Fragment {
    WheelView minutesWheel;
    WheelView secondsWheel;
    boolean changedFlag;
    boolean scrolling;
    /**
     * Last picked timeout in milliseconds, written only by updateTimeout.
     */
    private int timeoutMs;
    private Button saveButton;
    private CustomCtx ctx;


    /** Attach listener to wheels. */
    private void attachListener(WheelView wv) {
        wv.addChangingListener(new WheelNoopListener(this));
    }

    /** Setup and attach the wheels. */
    private void setupWheels() {
        // Minutes wheel
        minutesWheel = (WheelView) getView().findViewById(R.id.mins);
        // Both wheels show two-digit numbers, for example 5 as 05, and wrap around when scrolled
        // past the end.
        NumericWheelAdapter minutesAdapter =
                new NumericWheelAdapter(getActivity(), "%02d"
                );

        minutesAdapter.setItemResource(0);
        minutesAdapter.setItemTextResource(R.id.scrollText);
        minutesWheel.setViewAdapter(minutesAdapter);
        minutesWheel.setCyclic(true);

        // Seconds wheel
        secondsWheel = (WheelView) getView().findViewById(R.id.seconds);
        NumericWheelAdapter secondsAdapter =
                new NumericWheelAdapter(getActivity(), "%02d"
                );
        secondsAdapter.setItemResource(0);

        secondsAdapter.setItemTextResource(R.id.scrollText);
        secondsWheel.setViewAdapter(secondsAdapter);
        secondsWheel.setCyclic(true);

        // Attach them
        attachListener(minutesWheel);
        attachListener(secondsWheel);

        // Set listener for value changes
        WheelChangedListener listener = new WheelChangedListener(this);


        // One shared change listener for both wheels; the scrolling listener goes on the minutes
        // wheel only.
        minutesWheel.addChangingListener(listener);
        secondsWheel.addChangingListener(listener);

        // Set the listener to finish scrolling
        WheelScrollingListener scrollListener = new WheelScrollingListener(this);
        minutesWheel.addScrollingListener(scrollListener);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_timeout, container, false);
    }

    protected final void updateTimeout(int min, int sec) {
        // The save button is dimmed to alpha 45 of 255 when isTrialAllowed accepts the time, and
        // shown opaque otherwise.
        if (WidgetUtils.isTrialAllowed(min, sec)) {
            saveButton.getBackground().setAlpha(45);
        } else {
            saveButton.getBackground().setAlpha(255);
        }
        // Example: 2 min 30 s gives (120 + 30) * 1000 = 150000 ms.
        timeoutMs = (((min * 60) + sec) * 1000);
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation alpha = null;

        // Only the exit transition gets an animation, a 500 ms fade from opaque to transparent; on
        // enter, null means no custom animation.
        if (!enter) {
            alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(500);
        }

        return alpha;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ctx = (CustomCtx) getActivity().getApplication();

        saveButton = (Button) getView()
                .findViewById(R.id.btSave);

        // define the listener for the save button
        saveButton.setOnClickListener(new ScreenTimeoutClickListener(this)
        );

        setupWheels();

        // Get current screen timeout
        ScreenTimeoutSettings.init(getActivity().getApplicationContext());
        // ScreenTimeoutSettings is initialised with the application context before the read; the
        // result is converted from milliseconds to seconds.
        int timeOut = ScreenTimeoutSettings.getScreenOffTimeout() / 1000;

        DebugLog.log("CM setted value: " + timeOut);
        // Get our own screentimeout setting and override CM timeout
        // A positive stored timeout overrides the system value.
        if (ctx.getScreenTimeout() > 0) {
            timeOut = (int) (ctx.getScreenTimeout() / 1000);
        }
        // Split into minutes and seconds
        int minutes = timeOut / 60;

        if (minutes > 0) {
            timeOut -= (minutes * 60);
        }

        // Example: 150 s gives minutes 2 and seconds 150 - 120 = 30 for the two wheels.
        minutesWheel.setCurrentItem(minutes);
        secondsWheel.setCurrentItem(timeOut);
    }

    @Override
    public final void onResume() {
        // The wheels are set up here as well as in onActivityCreated(Bundle).
        setupWheels();
        super.onResume();
    }

    @Override
    public final void onPause() {

        saveTimeout();
        super.onPause();
    }

    protected final void saveTimeout() {
        // A value of 1000 ms or less, including the 0 held before any update, is not stored.
        if (timeoutMs > 1000) {
            ctx.setScreenTimeout(
                    timeoutMs);
            // Writes to the app's CustomCtx first, then to the system setting.
            ScreenTimeoutSettings.setScreenOffTimeout(timeoutMs);
        }
    }
}
