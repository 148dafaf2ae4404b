/*
 * Shows suggestions as tiles with a large picture loaded through ImageRequester, the name and
 * description joined by a dash, and a fixed arrow icon. It inflates the same row layout as
 * SugestoesAdapter and also binds that layout's sugestao_image view.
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
import pt.solnonix.android.visitportugal.requesters.ImageRequester;

public class SugestoesGridAdapter extends ArrayAdapter<Sugestao> {

    private Context mContext;
    private ArrayList<Sugestao> items;
    private LayoutInflater inflater;

    /**
     * The list object is shared with the ArrayAdapter, which counts rows from it while getView
     * reads them from items.
     */
    public SugestoesGridAdapter(Context context, int textViewResourceId, ArrayList<Sugestao> i) {
        super(context, textViewResourceId, i);
        mContext = context;
        items = i;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The description passes through Html.fromHtml and is then joined as plain text, so
        // "<b>Igreja</b>" shows as "Igreja" after the name and a dash.
        final Sugestao sug = items.get(position);

        final ViewHolder viewHolder;

        if( convertView == null ) {
            convertView = inflater.inflate(R.layout.row_sugestoes_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.image_big = (ImageView) convertView.findViewById(R.id.sugestao_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.sugestao_name_description);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.sugestao_list_icon);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get image
        ImageRequester.setContext(mContext);
        // Size limits come from the big image's layout params, and the placeholder is
        // no_photo_principal. These setters are called on the class, so they are set again for
        // each row right before DisplayImage.
        ImageRequester.setMaxWidth(viewHolder.image_big.getLayoutParams().width);
        ImageRequester.setMaxHeight(viewHolder.image_big.getLayoutParams().height);
        ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
        // The picture comes from getImageUrl, not from the search image field that the other
        // adapters use.
        ImageRequester.DisplayImage(sug.getImageUrl(), viewHolder.image_big);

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
    	ImageView image_big;
    	ImageView img;
        TextView text;
    }

}
