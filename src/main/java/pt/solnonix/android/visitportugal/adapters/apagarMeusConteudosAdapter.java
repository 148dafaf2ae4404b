/*
 * Shows Poi_Suggestion rows with a checkbox each, for picking items to delete. Selection is held
 * both in each item's selected flag and in selectedPositions, a list of entity ids. The checkbox
 * listener and AllSelected update both, while getCheckedItems reads only the flags. Tapping a
 * row's background toggles its checkbox, and getView binds the title, the HTML description and the
 * thumbnail.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;

public class apagarMeusConteudosAdapter extends
		ArrayAdapter<Poi_Suggestion> {
	private ArrayList<Poi_Suggestion> items;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Holds entity ids, not list positions. Both add paths check contains first, so neither adds
	 * an id twice.
	 */
	private ArrayList<String> selectedPositions=new ArrayList<String>();
	private boolean all_selected;

	public apagarMeusConteudosAdapter(Context context, int textViewResourceId,
                                      ArrayList<Poi_Suggestion> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.items = items;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	// Entity ids of the selected items
	public ArrayList<String> getSelectedPositions() {
		return selectedPositions;
	}
	
	/**
	 * Builds a new list from the items' flags, not from selectedPositions. For example, flags
	 * false, true, true give [1, 2], and no selection gives an empty list.
	 */
	public ArrayList<Integer> getCheckedItems() {
		ArrayList<Integer> mChecked = new ArrayList<Integer>();
		
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getIsSelected())
				mChecked.add(i);
		}
		return mChecked;
	}
	
	public int getSelectedPositionFromId(String id) {

		for (int i = 0; i < items.size(); i++) {
			// It returns the index of the item with exactly this id, or -1 when none matches.
			if (items.get(i).getEntity_id().equals(id))
				return i;
		}
		return -1;
	}

	/**
	 * true rebuilds the id list from every item and flags each one; false unflags every item and
	 * empties the list. Visible checkboxes change only when getView binds the rows again.
	 */
	public void AllSelected(boolean all_selected) {
		this.all_selected = all_selected;
		if (this.all_selected) {
			getSelectedPositions().clear();
			for (int i = 0; i < items.size(); i++) {
				// An item whose id matches an earlier item's id is neither added nor flagged here.
				if(!getSelectedPositions().contains(items.get(i).getEntity_id())){
					getSelectedPositions().add(String.valueOf(items.get(i).getEntity_id()));
					items.get(i).setSelected(true);
				}
			}
		} else {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setSelected(false);
			}
			getSelectedPositions().clear();
		}
	}

	/**
	 * ptMap must be in the list; otherwise indexOf yields -1 and remove throws
	 * IndexOutOfBoundsException.
	 */
	public void removePoiofIndex(PontoInteresse ptMap) {
		int index = items.indexOf(ptMap);
		items.remove(index);
	}

	/**
	 * Neither removal calls notifyDataSetChanged, so the list view redraws only after the caller
	 * calls it.
	 */
	public void removePoi(int position) {
		items.remove(position);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Poi_Suggestion poi = items.get(pos);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_apagar_meus_conteudos,
					parent, false);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.back = (LinearLayout) convertView.findViewById(R.id.back);
			viewHolder.img_thumb = (ImageView) convertView
					.findViewById(R.id.apagar_meus_conteudos_image_thumb);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.apagar_meus_conteudos_title);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.apagar_meus_conteudos_description);
			viewHolder.mRadio = (CheckBox) convertView
					.findViewById(R.id.apagar_meus_conteudos_radio);
			
			// The click flips the checkbox against the item's flag. setChecked then fires the
			// listener below, which updates the flag, the id list and the background again.
			viewHolder.back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// the row may have been recycled, so use the position bound to the checkbox
					if (items.get((Integer) viewHolder.mRadio.getTag()).getIsSelected()) {
						viewHolder.mRadio.setChecked(false);
						viewHolder.back.setBackgroundResource(R.color.white);
						
					} else {						
						viewHolder.mRadio.setChecked(true);
						viewHolder.back.setBackgroundResource(R.color.conteudos);
					}				
					
				}
				
			});

			
			viewHolder.mRadio
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							int getPosition = (Integer) buttonView.getTag();									
							if (isChecked) {

								if(!getSelectedPositions().contains(items.get(getPosition).getEntity_id())){
									getSelectedPositions()
									.add(items.get(getPosition).getEntity_id());
								}
								
							} else {
								
								getSelectedPositions().remove(items.get(getPosition).getEntity_id());
							}
							// The flag follows the checkbox, so the background chosen below
							// matches the new state.
							items.get(getPosition).setSelected(
									buttonView.isChecked());
							if(items.get(getPosition).getIsSelected()){
								viewHolder.back.setBackgroundResource(R.color.conteudos);
							}else{
								viewHolder.back.setBackgroundResource(R.color.white);								
							}
						
						}
					});
			if (getSelectedPositions().contains(String.valueOf(pos))) {
				viewHolder.mRadio.setSelected(true);
			}

			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// The tag must be set before setChecked, because setChecked on a recycled row fires the
		// listener, which reads the tag. For example, a checked recycled row bound to an
		// unselected item unchecks, and the listener removes that item's id and paints the
		// background white.
		viewHolder.mRadio.setTag(pos);
		viewHolder.title.setText(poi.getTs_poi_nome());
		viewHolder.description.setText(Html.fromHtml(poi
				.getTs_poi_descritivo()));
		viewHolder.mRadio.setChecked(items.get(pos).getIsSelected());
		// ImageRequester is configured through static setters, so the context, size limits and
		// placeholder are set again right before each DisplayImage call.
		ImageRequester.setContext(mContext);
		ImageRequester.setMaxWidth(viewHolder.img_thumb.getLayoutParams().width);
		ImageRequester.setMaxHeight(viewHolder.img_thumb.getLayoutParams().height);
		ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
		ImageRequester.DisplayImage(poi.getSs_imagem_pesquisa(), viewHolder.img_thumb);

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView description;
		LinearLayout back;
		ImageView img_thumb;
		CheckBox mRadio;

	}
	
}
