/*
 * Builds each row of the app list from the AppEntry at that position: process name, label, icon
 * and status icons that show which settings are configured. items is the filteredApps list that
 * the fragment rebuilds, so rows follow the filter after notifyDataSetChanged.
 */
package fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;
import eu.fentarel.iscreen.AppEntry;

import java.util.ArrayList;

final class AppListAdapter extends ArrayAdapter 
{
    final AppListFragment fragment;
	/**
	 * The list passed in; getView reads each row's AppEntry from it by position.
	 */
	private ArrayList items;

    public AppListAdapter(AppListFragment f, Context context, ArrayList items)
    {
        super(context, R.layout.app_list_item, items);
        fragment = f;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;

        // convertView is a recycled row; inflate a new one only when there is none to reuse.
        if (v == null) 
        {
            LayoutInflater vi = fragment.getActivity().getLayoutInflater();
            v = vi.inflate(R.layout.app_list_item, null);
        }

        ((TextView)v.findViewById(R.id.tvPackage)).setText(((AppEntry)items.get(position)).getProcessName());
        ((TextView)v.findViewById(R.id.tvTitel)).setText(((AppEntry)items.get(position)).getLabel());
        ((ImageView)v.findViewById(R.id.ivIcon)).setBackgroundDrawable(((AppEntry)items.get(position)).getIcon());
        
        AppEntry app = (AppEntry)items.get(position);

        ImageView imageView = (ImageView) v.findViewById(R.id.ivStatus);
        ImageView imageView2l = (ImageView) v.findViewById(R.id.ivStatus2light);
        ImageView imageView2c = (ImageView) v.findViewById(R.id.ivStatus2clock);
        ImageView imageView3c = (ImageView) v.findViewById(R.id.ivStatusBrightness);

        // A recycled row still shows the previous app's icons, so every status icon is reset
        // before this app's state is applied.
        imageView.setBackgroundResource(R.drawable.x);
        imageView2l.setVisibility(ImageView.GONE);
        imageView2c.setVisibility(ImageView.GONE);
        imageView3c.setVisibility(ImageView.GONE);

        // -1 means no timeout and -1f no brightness; any configured setting shows the check mark
        // instead of the cross.
        if (app.isActive() || (app.getTimeout() != -1) || (app.getBrightness() != -1f)) 
        {
            imageView.setBackgroundResource(R.drawable.haken);
        }

        // Active takes precedence, so the light and clock icons never show together.
        if (app.isActive()) 
        {
            imageView2l.setVisibility(ImageView.VISIBLE);
        }

        else if (app.getTimeout() != -1) 
        {
            imageView2c.setVisibility(ImageView.VISIBLE);
        }

        // The brightness icon does not depend on the other two and can show alongside either.
        if (app.getBrightness() != -1f) 
        {
            imageView3c.setVisibility(ImageView.VISIBLE);
        }

        return v;
    }
}
