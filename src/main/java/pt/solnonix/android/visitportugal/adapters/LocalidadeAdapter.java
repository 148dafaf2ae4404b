/*
 * Shows a list of Localidade items, drawing each row from row_spinners and writing the place name
 * into its text_title view. Rows are recycled through a ViewHolder kept as the view tag.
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
import pt.solnonix.android.visitportugal.models.Localidade;

public class LocalidadeAdapter extends ArrayAdapter<Localidade> {

    /*
     * Variables
     */
    private Context mContext;
    private ArrayList<Localidade> items;
    private LayoutInflater inflater;

    public LocalidadeAdapter(Context context,
                            int textViewResourceId, int textTitle,
                            ArrayList<Localidade> items) {
        // textTitle reaches ArrayAdapter as the id of its text view, while getView below always
        // inflates row_spinners itself.
        super(context, textViewResourceId, textTitle, items);
        this.mContext = context;
        this.items = items;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  viewHolder;
        // The item is read from the constructor's list by position, so position must be within
        // that list.
        Localidade mLoc = items.get(position);
        if (convertView == null) {

            /*
                Inflate apropriate layout
             */
            convertView = inflater.inflate(R.layout.row_spinners,parent, false);

            viewHolder = new ViewHolder();

            /*
                 Get Name TextView
             */
            viewHolder.name = (TextView)convertView.findViewById(R.id.text_title);

            // Tagging the holder lets recycled rows skip findViewById; the cast in the else branch
            // expects every convertView to come from this adapter.
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        /*
            Set values
         */
        viewHolder.name.setText(mLoc.getName());

        return convertView;
    }

    private class ViewHolder {

        /*
            Variables
         */
        TextView name;

    }
}
