/*
 * Stand-in for the wheel-picker library's text adapter base (the library is not served by any
 * registry). Builds one item view from an item layout, or a plain text view, and sets its text.
 */
package kankan.wheel.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	protected final Context context;
	private int itemResource;
	private int itemTextResource;

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.itemResource = itemResource;
	}

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0);
	}

	/** The layout of each item; 0: items are plain text views that the adapter makes itself. */
	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	/** The id of the text view in each item. */
	public void setItemTextResource(int textViewId) {
		itemTextResource = textViewId;
	}

	/** The number of items. */
	public abstract int getItemsCount();

	/** The text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	/** The view of the item at index, with its text set. */
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (itemResource == 0) {
				view = new TextView(context);
				view.setId(itemTextResource);
			} else {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			}
		}
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}
}
