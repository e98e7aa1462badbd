/*
 * Supplies the six lock-icon choices on a wheel in the screen-off widget setup, each item built
 * from the lock_icon layout with its icon and label filled in.
 */
package eu.fentarel.iscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.pyrobytestudio.intelliscreen.full.R;

final class LockIconAdapter extends kankan.wheel.demo.AbstractWheelTextAdapter {
	final ScreenOffWidgetConfigActivity activity;

	protected LockIconAdapter(ScreenOffWidgetConfigActivity activity, Context context) {
		super(context, R.layout.lock_icon);
		this.activity = activity;
		setItemTextResource(R.id.lockType);
	}

	@Override
	public final int getItemsCount() {
		// The item count comes from labels, so icons needs at least as many entries; an index
		// picks the same slot in both arrays.
		return labels.length;		
	}

	private String labels[] = {"", "*", "*", "*","*","*"};
	private int icons[] = {R.drawable.off_icon_1_a, R.drawable.off_icon_1_b, R.drawable.off_icon_1_c, R.drawable.off_icon_1_d, R.drawable.off_icon_1_e, R.drawable.off_icon_1_f};
	
	@Override
	public final View getItem(int index, View cachedView, ViewGroup viewGroup) {		
		// The parent adapter supplies the view, possibly the cached one, so the icon and label are
		// set again on every call.
		View view = super.getItem(index, cachedView, viewGroup);
		ImageView ivLockIcon = ((ImageView) view.findViewById(R.id.lockIcon));
		ivLockIcon.setImageResource(icons[index]);
		
		TextView tvLockTitle = ((TextView) view.findViewById(R.id.lockType));
		tvLockTitle.setText(labels[index]);
		
		return view;
	}

	@Override
	protected final CharSequence getItemText(int index) {
		return labels[index];
	}
}
