/*
 * Shows a list of Categoria items, drawing each row from row_spinners and writing the category
 * name into its text_title view. getView recycles rows through a ViewHolder stored as the view
 * tag, so a reused row skips the lookup.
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
import pt.solnonix.android.visitportugal.models.Categoria;

public class CategoriaAdapter extends ArrayAdapter<Categoria> {

    /*
     * Variables
     */
    private Context mContext;
    private ArrayList<Categoria> items;
    private LayoutInflater inflater;

    public CategoriaAdapter(Context context,
                            int textViewResourceId, int textTitle,
                            ArrayList<Categoria> items) {
        // textTitle reaches ArrayAdapter as the id of its text view. getView below always inflates
        // row_spinners, whatever textViewResourceId says.
        super(context, textViewResourceId, textTitle, items);
        this.mContext = context;
        this.items = items;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  viewHolder;
        // The item comes from the list given to the constructor, so position must lie within that
        // list.
        Categoria categoria = items.get(position);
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

            // The holder is stored as the tag so recycled rows can skip findViewById. A
            // convertView that did not come from this adapter would fail the cast in the else
            // branch.
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        /*
            Set values
         */
        viewHolder.name.setText(categoria.getName());

        return convertView;
    }

    private class ViewHolder {

        /*
            Variables
         */
        TextView name;

    }
}
