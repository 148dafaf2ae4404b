/*
 * Backs a slide menu whose rows have a text and an optional icon, each paired with a callback
 * object supplied by the caller. Items live in three parallel lists that addItem grows together,
 * so one position indexes the same item in each. Callers read the text and callback back by
 * position, since getItem returns null.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pt.solnonix.android.visitportugal.R;

/**
 * Adapter para a Slide menu
 */
public class SlideMenuAdapter extends BaseAdapter {

	/**
	 * Parallel lists: index i in each one belongs to item i, and only addItem writes them.
	 */
	private List<String> mItemsText;
	private List<Integer> mItemsResources;
	private List<Object> mItemsCallbacks;
	private Context mContext;
	private LayoutInflater inflater;

	public SlideMenuAdapter(Context context) {
		mItemsText = new ArrayList<String>();
		mItemsResources = new ArrayList<Integer>();
		mItemsCallbacks = new ArrayList<Object>();
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * resId must be null or an Integer; any other type throws ClassCastException at the cast. Null
	 * means the row gets no icon.
	 */
	public void addItem(String text, Object resId, Object callbackObject) {
		mItemsText.add(text);
		if (resId != null)
			mItemsResources.add((Integer)resId);
		else
			mItemsResources.add(null);
		mItemsCallbacks.add(callbackObject);
		// Notifies so a list already showing the menu picks up the new row.
		notifyDataSetChanged();
	}

	public String getItemText(int position) {
		return mItemsText.get(position);
	}

	public Object getItemCallback(int position) {
		return mItemsCallbacks.get(position);

	}

	@Override
	public int getCount() {
		return mItemsText.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; item data is read through getItemText and getItemCallback instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;

		if(row == null) {
			row = inflater.inflate(R.layout.row_slide_menu, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) row.findViewById(R.id.row_text);
			viewHolder.avatar = (ImageView) row.findViewById(R.id.row_image);
			row.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		viewHolder.title.setText(mItemsText.get(position));
		// An icon is set only when a resource id was given; otherwise a recycled row's icon is
		// cleared.
		if (mItemsResources.get(position) != null)
			viewHolder.avatar.setImageDrawable(mContext.getResources().getDrawable(mItemsResources.get(position)));
		else
			viewHolder.avatar.setImageDrawable(null);

		return row;
	}

	/**
	 * Holds the row's views so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		ImageView avatar;
		TextView title;
	}

}
