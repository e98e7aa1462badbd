/*
 * Shows one page of the quick setup: page 0 or below welcomes the user and offers use or cancel,
 * and any page above 0 shows the finished text with a single finish button. newInstance stores the
 * page number in the fragment's arguments and onCreate reads it back. onCreateView runs after
 * onCreate and picks the texts from that number.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.QuickSetupActivity;

/**
 * 
 * Defines the intelliScreen welcome information and the "Finished" info textfield,
 * depending on the "page" memberfield.
 * 
 */
public final class QuickSetupFragment extends Fragment implements View.OnClickListener
{
	private Button useButton = null, cancelButton = null;
	private TextView infoText = null, headerText = null;
	private int page;
	
	
	/**
	 * Generates the Fragments object and places the page information
	 * in the argument field of the object.
	 * 
	 * @param page				The page to be loaded.
	 */
	public static QuickSetupFragment newInstance (int page) 
	{
		// The page goes in the arguments rather than a constructor, so it survives the system
		// recreating the fragment.
		QuickSetupFragment quickFragment = new QuickSetupFragment();

	    Bundle args = new Bundle();
	    args.putInt("page", page);
	    quickFragment.setArguments(args);

	    return quickFragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.quick_setup_main, container, false);
		
		useButton = (Button) rootView.findViewById(R.id.useQuickSetup);
		cancelButton = (Button) rootView.findViewById(R.id.cancelQuickSetup);
		infoText = (TextView) rootView.findViewById(R.id.quickSetupInfo);
		headerText = (TextView) rootView.findViewById(R.id.quiH1);
		
		useButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Any page above 0 is the final page: page 1 hides cancel and shows the finish texts.
		if (page > 0) 
		{
			cancelButton.setVisibility(View.GONE);
			useButton.setText(R.string.finishQuickSetup);
			infoText.setText(R.string.finishQuickSetupFinished);
			headerText.setText(R.string.h1QuickSetupFinish);
		}
		
		else 
		{
			useButton.setText(R.string.useQuickSetup);
			infoText.setText(R.string.quickSetupInformation);
			headerText.setText(R.string.h1QuickSetupWelcome);
		}
		
		return rootView;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance; without arguments getArguments returns null and
		// this line throws.
		page = getArguments().getInt("page");
	}
	
	
	@Override
	public void onClick(View v) 
	{
		if (v.equals(useButton)) 
		{
			// On the final page the button ends setup; on the welcome page it moves to the next
			// page through the activity, which must be a QuickSetupActivity.
			if (page > 0) 
			{
				getActivity().finish();
			}
			
			else 
			{
				((QuickSetupActivity) getActivity()).goToNextPage();
			}
		}
		
		else if (v.equals(cancelButton)) 
		{
			// Cancelling closes the activity without moving to any further page.
			getActivity().finish();
		}
	}
}
