/*
 * Binds content suggestions into rows with a title, the bundle name as subtitle and a thumbnail
 * loaded through ImageRequester. Rows are recycled through a ViewHolder kept in the row tag.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;

public class MeusConteudosAdapter extends ArrayAdapter<Poi_Suggestion> {

    private Context mContext;
    private ArrayList<Poi_Suggestion> items;
    private LayoutInflater inflater;

    /**
     * The same list object is shared with the ArrayAdapter, which uses it for the row count while
     * getView reads rows from items.
     */
    public MeusConteudosAdapter(Context context, int textViewResourceId, ArrayList<Poi_Suggestion> i) {
        super(context, textViewResourceId, i);
        mContext = context;
        items = i;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Poi_Suggestion poi = items.get(position);

        final ViewHolder viewHolder;

        if( convertView == null ) {
            convertView = inflater.inflate(R.layout.row_meus_conteudos, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.img_thumb = (ImageView) convertView.findViewById(R.id.meus_conteudos_image_thumb);
            viewHolder.title = (TextView) convertView.findViewById(R.id.meus_conteudos_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.meus_conteudos_description);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(poi.getTs_poi_nome());
        viewHolder.description.setText(poi.getBundle_name());

        // These ImageRequester setters are called on the class, not on an instance. So the
        // context, size limits and placeholder are set again for each row right before
        // DisplayImage, because other adapters here set different sizes and placeholders on the
        // same class.
        ImageRequester.setContext(mContext);
        // The limits come from the thumbnail's layout params: pixel sizes from the layout, or a
        // negative constant when it uses match_parent or wrap_content.
        ImageRequester.setMaxWidth(viewHolder.img_thumb.getLayoutParams().width);
        ImageRequester.setMaxHeight(viewHolder.img_thumb.getLayoutParams().height);
        ImageRequester.setPlaceholder(R.drawable.no_photo_thumbnail);
        ImageRequester.DisplayImage(poi.getSs_imagem_pesquisa(), viewHolder.img_thumb);

        return convertView;
    }

    /**
     * Holds the row's views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        ImageView img_thumb;
        TextView title;
        TextView description;
    }

}
