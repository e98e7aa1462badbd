/*
 * Runs the first-launch quick setup as a ViewPager with a Next button and a help heading. A
 * page-change listener receives this activity. updateControls shows Next only on pages 1 to 3 and
 * adds a progress suffix to the heading there.
 */
package eu.fentarel.iscreen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;

public class QuickSetupActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private Button nextButton = null;
    private TextView helpText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_setup_pager);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new QuickSetupPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        nextButton = (Button) findViewById(R.id.btNext);
        nextButton.setOnClickListener(this);
        helpText = (TextView) findViewById(R.id.quickSetupHelpMsg);
        pager.setOnPageChangeListener(new QuickSetupPageListener(this));
    }

    protected final void updateControls() {
        // den Weiter Button nur auf den Seiten 1 bis 3 anzeigen
        if (pager.getCurrentItem() == 0 || pager.getCurrentItem() == 4) {
            nextButton.setVisibility(Button.INVISIBLE);
        } else {
            nextButton.setVisibility(Button.VISIBLE);
        }
        String msg = getResources().getString(R.string.quickSetupHead);
        switch (pager.getCurrentItem()) {
        case 1:
        case 2:
        case 3:
            msg += " (" + pager.getCurrentItem() + "/3)";
        }
        helpText.setText(msg);
    }

    public final void goToNextPage() {
        // Moves one page forward from the current one; Next is the only control that calls this.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            goToNextPage();
        }
    }

}
