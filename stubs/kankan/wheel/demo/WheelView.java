/*
 * Stand-in for the wheel-picker library's wheel (the library is not served by any registry).
 * Shows the current item between its neighbours; a vertical drag turns it item by item.
 */
package kankan.wheel.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {
	private AbstractWheelTextAdapter adapter;
	private int current;
	private boolean cyclic;
	private int visibleItems = 5;
	private float lastY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/** How many items show: the current one and its neighbours. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		show();
	}

	/** Sets the adapter; the current item stays. */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		show();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** Sets the current item and tells the change listeners the new item if it changed. */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the index is taken unchecked and still becomes current,
		// unlike the wheel library's setCurrentItem, which then returns without any change.
		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		if (index != current) {
			current = index;
			show();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(current);
			}
		}
	}

	/** The current item. */
	public int getCurrentItem() {
		return current;
	}

	/** Whether the wheel wraps around at its ends. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		show();
	}

	private void show() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		for (int offset = -(visibleItems / 2); offset <= visibleItems / 2; offset++) {
			int index = current + offset;
			if (cyclic && count > 0) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View item = adapter.getItem(index, null, this);
			item.setAlpha(offset == 0 ? 1f : 0.4f);
			addView(item);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int step = Math.max(1, getHeight() / visibleItems);
			int items = (int) ((lastY - event.getY()) / step);
			if (items != 0) {
				lastY -= items * step;
				setCurrentItem(current + items);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
