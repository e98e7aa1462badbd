package fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.AppEntry;
import eu.fentarel.iscreen.CustomCtx;
import eu.fentarel.iscreen.ISService;
import eu.fentarel.iscreen.TimeoutDialog;
import eu.fentarel.iscreen.WidgetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Shows an icon list of all locally installed applications along with their title, process name
 * and selected configuration settings.
 * Additionally, functionality for search list filtering and list sorting is also implemented 
 * in this class.
 * 
 */
public final class AppListFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener
{
	AppListAdapter adapter;
	/**
	 * Null until LoadAppsRunnable fills it; AppFilterTask skips filtering while it is null.
	 */
	ArrayList allApps;
	EditText searchField;
	ProgressBar progressBar;
	int appCount = 0;
	ListView appList;
	private Button sortButton;
	private boolean sortByActive = false;
	/**
	 * Backing list of the adapter. Filtering rewrites it in place instead of replacing it.
	 */
	ArrayList filteredApps = new ArrayList();
	
	
	/**
	 * Filters our all displayed app list entries which do not match the search string.
	 * This is performed asynchronous.
	 * 
	 * @param s				The search string.
	 */
	private void filterApps(CharSequence s) 
	{
		new AppFilterTask(this, s).execute();
	}
	
	
	/**
	 * Sorts the list-stored AppEntry objects depending on the given sortMode.
	 * 
	 * @param apps				The applications to be sorted.
	 * @param sortMode			Indicates the sort method: Sort by alphabetic order or by
	 * 							active status.
	 */
	private static void sortApps(List apps, SortMode sortMode) 
	{
		// Sorts the given list in place.
		Collections.sort(apps, sortMode.comparator);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        return inflater.inflate(R.layout.app_list, container, false);
    }

	
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{
		// Every text change starts a new background filter task.
		filterApps(s);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


	@Override
	public void afterTextChanged(Editable s) {}
	
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
	    // Only leaving gets a 500 ms fade-out. For enter, null is returned.
	    Animation fade = null; 
	    
		if (!enter)
	    {
	        fade = new AlphaAnimation(1, 0);
	        fade.setDuration(500);
	    }
	
	    return fade;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		appList = (ListView) getView().findViewById(R.id.appList);
		SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Activity.MODE_PRIVATE);

		progressBar = (ProgressBar) getView().findViewById(R.id.progressB);
		
		sortButton = (Button) getView().findViewById(R.id.btToggleSort);
		sortButton.setOnClickListener(this);
		
		searchField = (EditText) getView().findViewById(R.id.etSuche);
		searchField.addTextChangedListener(this);
		
		Button clearTextButton = (Button) getView().findViewById(R.id.btClearText);
		clearTextButton.setOnClickListener(new ClearTextClickListener(this));
		
		// Labels and icons for every installed package are loaded off the UI thread. The search
		// field stays disabled until LoadAppsUiRunnable finishes.
		new Thread (new LoadAppsRunnable(this, prefs)).start();
		
		// show the usage access settings if access has not been granted yet
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (!WidgetUtils.hasUsageStatsAccess(getActivity()))
			{
				Toast.makeText(getActivity(), getString(R.string.permissionUsageStat),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				startActivity(intent);
			}
		}
	}
	
	
	@Override
	public void onPause() 
	{
		// store all information from the loaded apps to the corresponding application settings
		try 
		{
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("prefs", Activity.MODE_PRIVATE).edit();
			
			for (int pos = 0; pos < appCount; pos++) 
			{
				// reset the process-only keys and store the values under the
				// combined package/process keys
				AppEntry app = (AppEntry) allApps.get(pos);
				// Writing false and -1 under the process-only keys makes the next load fall
				// through to the combined package+process keys, where the real values are stored.
				editor.putBoolean(app.getProcessName() + "aktiv", false);
				editor.putBoolean(app.getPackageName() + app.getProcessName() + "aktiv", app.isActive());
				editor.putInt(app.getProcessName() + "timeout", -1);
				editor.putInt(app.getPackageName() + app.getProcessName() + "timeout", app.getTimeout());
			}
			
			editor.commit();
		} 
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		ISService.configure((CustomCtx) getActivity().getApplicationContext());
		
		super.onPause();
	}


	@Override
	public void onClick(View v) 
	{
		// Search is enabled once the apps are loaded, so a press before that does nothing.
		if (v.equals(sortButton) && searchField.isEnabled()) 
		{
			// The list loads in active order with sortByActive false, so the first press sorts
			// alphabetically. After the flip, true marks alphabetical order.
			sortApps(allApps, sortByActive ? SortMode.ACTIVE : SortMode.ALPHABETICAL);
			sortByActive = !sortByActive;
			sortButton.setBackgroundResource(sortByActive ? R.drawable.alphabetic_sort_selected : 
					R.drawable.alphabetic_sort);
			// Sorting allApps leaves filteredApps unchanged, so the current text is refiltered to
			// rebuild the shown list in the new order.
			filterApps(searchField.getText());
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long arg3) 
	{
		// pos indexes the adapter, which means the filtered list, not allApps.
		AppEntry app = (AppEntry) adapter.getItem(pos);
		TimeoutDialog timeoutDialog = new TimeoutDialog(getActivity(), app);
		// After the dialog closes, only the clicked row's status icons are refreshed.
		timeoutDialog.show(new AppDialogDismissListener(this, app, v));
	}
}
