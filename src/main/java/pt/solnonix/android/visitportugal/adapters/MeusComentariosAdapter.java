/*
 * Lists comments as selectable rows, each with a name, a formatted date, the body and a checkbox.
 * Selection is kept in two places held in step: the selected flag on each Comentario and the
 * selectedPositions list of entity ids, which callers read through getSelectedPositions. A tap on
 * the row toggles the checkbox. The checkbox listener is what updates both places and the row
 * background for a single row, while AllSelected sets both places for the whole list at once.
 * mFromUserAccount picks between the two highlight colours used for checked rows.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Comentario;

public class MeusComentariosAdapter extends ArrayAdapter<Comentario> {

    private Context mContext;
    private ArrayList<Comentario> items;
    private LayoutInflater inflater;
    
    /**
     * Holds the entity id of each checked comment, at most once each, because both writers check
     * contains before adding.
     */
    private ArrayList<String> selectedPositions = new ArrayList<>();
    /**
     * Last value passed to AllSelected; it is read only inside that method.
     */
    private boolean all_selected;
    
    // Check from where its calling  
    private boolean mFromUserAccount = false;
    
    public ArrayList<String> getSelectedPositions() {
        return selectedPositions;
    }

    /** This will set the boolean to select all items */
    public void AllSelected(boolean bool) // pass _boolean true / false
    {
        // Only the model flags and the id list change here. Checkboxes already on screen show the
        // new flags the next time getView binds their rows.
        all_selected = bool;
        if(all_selected) {
        	// A true call rebuilds the list from scratch, so items with ids "7" and "9" leave
        	// exactly ["7", "9"] whatever was selected before.
        	getSelectedPositions().clear();
        	for(int i=0;i<items.size();i++) {
                if(!getSelectedPositions().contains(items.get(i).getEntity_id())) {
                	getSelectedPositions().add(String.valueOf(items.get(i).getEntity_id()));
                	items.get(i).setSelected(true);
                }		
        	}
        }
        else {
        	for(int i=0;i<items.size();i++) {
        		items.get(i).setSelected(false);
        	}	
        	getSelectedPositions().clear();
        }
    }
     
    /** This will remove the item at the given position from the list */
    public void remove(final int position) {
        // Only the shared list changes here; selectedPositions is left as it is.
        items.remove(position);
        notifyDataSetChanged();
    }
    
    /**
     * The same list object goes to the ArrayAdapter, so remove(int) changes what the base adapter
     * counts. A true fromUserAccount highlights checked rows with perfil, and false uses
     * perto_de_mim.
     */
    public MeusComentariosAdapter(Context context, int textViewResourceId, ArrayList<Comentario> i, boolean fromUserAccount) {
        super(context, textViewResourceId, i);
        mContext = context;
        items = i;
        mFromUserAccount = fromUserAccount;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	@Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Comentario comment = items.get(position);

        final ViewHolder viewHolder;

        // Both listeners are attached only when a row is first inflated and stay with it when the
        // row is recycled. They therefore read the position from the checkbox tag rather than the
        // position captured here.
        if( convertView == null ) {
            convertView = inflater.inflate(R.layout.row_meus_comentarios, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            viewHolder.name = (TextView) convertView.findViewById(R.id.comment_user_name);
            viewHolder.date = (TextView) convertView.findViewById(R.id.comment_date);
            viewHolder.description = (TextView) convertView.findViewById(R.id.comment_description);
            viewHolder.check_box = (CheckBox)convertView.findViewById(R.id.checkbox_select);
            
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) { 
					 // Recycled rows keep this listener, so read the current position from the checkbox tag
					 if(items.get((Integer) viewHolder.check_box.getTag()).getisSelected()) {
						 // setChecked fires the change listener below, which updates the flag, the
						 // id list and the background again. The colours set here match what that
						 // listener sets.
						 viewHolder.check_box.setChecked(false);
						 viewHolder.container.setBackgroundResource(R.color.white);  
					 } else {
						 viewHolder.check_box.setChecked(true);
						 if(mFromUserAccount) {
							 viewHolder.container.setBackgroundResource(R.color.perfil);
						 } else {
							 viewHolder.container.setBackgroundResource(R.color.perto_de_mim);
						 }
					 }
				 }
			});
            
            // Set a checklistener that will capture all checkbox selections
            viewHolder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
            	    // The tag holds the position set in getView just before setChecked, so this
            	    // handler updates the comment of the row being bound or tapped.
            	    @Override 
            	    public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {                  
            	        // Get the position that we set for the checkbox using setTag. 
            	        final int getPosition = (Integer) buttonView.getTag(); 
            	        // Set the value of checkbox to maintain its state. 
            	        if(isChecked) {
            	        	viewHolder.container.setBackgroundResource(mFromUserAccount ? R.color.perfil : R.color.perto_de_mim);
            	            // Add the selected positions to selectedPositions array list
            	            if( !getSelectedPositions().contains(items.get(getPosition).getEntity_id()) ) {
            	            	// The contains check keeps an id from being added twice when an
            	            	// already checked row is bound again.
            	            	getSelectedPositions().add(items.get(getPosition).getEntity_id()); 
            	            	viewHolder.container.setBackgroundResource(mFromUserAccount ? R.color.perfil : R.color.perto_de_mim);
            	            }	
            	        }
            	        else {
            	        	// Remove the unchecked positions from selectedPositions array list
            	        	getSelectedPositions().remove(items.get(getPosition).getEntity_id());
            	        	// remove(Object) drops the first matching id; an id that is absent
            	        	// leaves the list unchanged.
            	        	viewHolder.container.setBackgroundResource(R.color.white);
            	        }
            	        // Writing the flag back lets the row's click handler and later bindings
            	        // read the current state.
            	        items.get(getPosition).setSelected(buttonView.isChecked());
            	     } 
            	});
            convertView.setTag(viewHolder);	
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // This tag must be set before setChecked below. setChecked fires the change listener
        // whenever the new state differs from the recycled row's state, and that listener reads
        // this tag, so an old position would update the wrong comment.
        viewHolder.check_box.setTag(position); 
        viewHolder.name.setText(comment.getPs_poi_nome());
        // getChanged is treated as seconds since the epoch. Multiplying by 1000L is done in long,
        // so it gives milliseconds without int overflow. For 86400 that is 86400000 ms, shown as
        // 1970-01-02 in a UTC time zone; the device's default time zone applies.
        String dateAsText = new SimpleDateFormat("yyyy-MM-dd", new Locale("pt", "PT")).format( new Date(Integer.valueOf(comment.getChanged()) * 1000L));
        viewHolder.date.setText(" - "+ dateAsText);
        viewHolder.description.setText(comment.getBody());
        // If the recycled checkbox already has this state, no listener runs. The background from
        // its last binding, which followed the same state, is kept.
        viewHolder.check_box.setChecked(items.get(position).getisSelected());

        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        TextView date;
        TextView description;
        CheckBox check_box;
        RelativeLayout container;
    }

}
