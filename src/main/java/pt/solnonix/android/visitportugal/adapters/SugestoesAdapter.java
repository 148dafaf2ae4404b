/*
 * Lists suggestions as text rows, with the name and description joined by a dash, next to a fixed
 * arrow icon. Rows are recycled through a ViewHolder kept in the row tag.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Sugestao;

public class SugestoesAdapter extends ArrayAdapter<Sugestao> {

    private Context mContext;
    private ArrayList<Sugestao> items;
    private LayoutInflater inflater;

    /**
     * The list object is shared with the ArrayAdapter, which counts rows from it while getView
     * reads them from items.
     */
    public SugestoesAdapter(Context context, int textViewResourceId, ArrayList<Sugestao> i) {
        super(context, textViewResourceId, i);
        mContext = context;
        items = i;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Deprecation is suppressed for Html.fromHtml(String).
     */
    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Joining the result of Html.fromHtml with strings calls its toString, so tags are removed
        // and their styling is lost. A name "Sé" with a description "<b>Igreja</b>" yields "Sé -
        // Igreja".
        final Sugestao sug = items.get(position);

        final ViewHolder viewHolder;

        if( convertView == null ) {
            convertView = inflater.inflate(R.layout.row_sugestoes_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.sugestao_name_description);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.sugestao_list_icon);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get Nome do POI
        viewHolder.text.setText(sug.getTs_poi_nome() + " - " + Html.fromHtml(sug.getTs_poi_descritivo()));
        
        // Get image placeholder selecao 
        viewHolder.img.setImageResource(R.drawable.seta_sugestoes_list_selection);

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the lookups.
     */
    private class ViewHolder {
    	ImageView img;
        TextView text;
    }

}
