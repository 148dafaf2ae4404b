/*
 * Shows regions as single-line rows whose text is each Regiao's name, reusing rows through a
 * ViewHolder.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Regiao;

public class RegiaoAdapter extends ArrayAdapter<Regiao> {

    private Context mContext;
    private ArrayList<Regiao> items;
    private LayoutInflater inflater;

    /**
     * The layout and text view ids go to ArrayAdapter, which uses them for the drop-down views it
     * builds itself, since only getView is overridden. Those drop-down views show each item's
     * toString rather than getName.
     */
    public RegiaoAdapter(Context context, int textViewResourceId, int textTitle, ArrayList<Regiao> i) {
        super(context, textViewResourceId, textTitle, i);
        mContext = context;
        items = i;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Regiao reg = items.get(position);

        final ViewHolder viewHolder;

        if( convertView == null ) {
            // The closed view always uses row_spinners and its text_title view, whatever layout
            // was passed to the constructor.
            convertView = inflater.inflate(R.layout.row_spinners, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_title);

            convertView.setTag(viewHolder);	
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(reg.getName());
        
        return convertView;
    }

    /**
     * Holds the text view so recycled rows skip the lookup.
     */
    private class ViewHolder {
        TextView name;
    }

}
