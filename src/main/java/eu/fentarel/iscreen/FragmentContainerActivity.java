/*
 * Shows one fragment in a plain container. The default is the fragment held in
 * ProjectIntelliScreenActivity.currentFragment. A "targetFragment" intent extra overrides it with
 * a new instance of that class from the fragments package. refresh always swaps in a new
 * LightsensorActivity fragment.
 */
package eu.fentarel.iscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import eu.pyrobytestudio.intelliscreen.full.R;

import fragments.LightsensorActivity;
import fragments.Refreshable;

public class FragmentContainerActivity extends FragmentActivity implements
	Refreshable {

    @Override
    public void refresh() {
	getSupportFragmentManager().beginTransaction()
		.replace(R.id.fragment_container_layout, new LightsensorActivity())
		.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.fragment_container);
	Fragment fragment;
	// The static field is read as it is, so the container shows whatever fragment object the main
	// activity last stored there.
	if ((ProjectIntelliScreenActivity.currentFragment) != null) {
	    fragment = ProjectIntelliScreenActivity.currentFragment;
	} else {
	    fragment = null;
	}
	if (this.getIntent() != null) {
	    String cls = this.getIntent().getStringExtra("targetFragment");
	    if (cls != null) {
		try {
		    // The extra is a simple class name such as "LightsensorActivity", and newInstance
		    // needs a public no-argument constructor. On any failure the error is logged and the
		    // earlier choice stays.
		    fragment = (Fragment) Class.forName("fragments." + cls)
			    .newInstance();
		} catch (Exception e) {
			Log.e("IntelliScreen", "Cant show fragment! " + e);
		}
	    }
	}
	// With neither source available the container stays empty and no transaction is made.
	if (fragment != null) {
		getSupportFragmentManager().beginTransaction()
		    .replace(R.id.fragment_container_layout, (fragment))
		    .commit();
	}
    }

}
