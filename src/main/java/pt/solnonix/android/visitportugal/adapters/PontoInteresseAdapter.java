/*
 * Shows nearby points of interest, each row with a title, the bundle name, a formatted distance
 * and a thumbnail. The distance is multiplied by 1000 and formatted by MathHelper.Compass. The
 * thumbnail is reset to a placeholder before ImageRequester is asked for the picture.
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
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;
import pt.solnonix.android.visitportugal.utilities.MathHelper;

public class PontoInteresseAdapter extends ArrayAdapter<PontoInteresse> {

    private Context mContext;
    private ArrayList<PontoInteresse> items;
    private LayoutInflater inflater;

    /**
     * The list object is shared with the ArrayAdapter, which counts rows from it while getView
     * reads them from items.
     */
    public PontoInteresseAdapter(Context context, int textViewResourceId, ArrayList<PontoInteresse> i) {
        super(context, textViewResourceId, i);
        mContext = context;
        items = i;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PontoInteresse poi = items.get(position);

        final ViewHolder viewHolder;

        if( convertView == null ) {
            convertView = inflater.inflate(R.layout.row_perto_mim_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.img_thumb = (ImageView) convertView.findViewById(R.id.perto_mim_thumb_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.perto_mim_title);
            viewHolder.address = (TextView) convertView.findViewById(R.id.perto_mim_address);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.perto_mim_distance);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(poi.getTs_poi_nome());
        viewHolder.address.setText(poi.getBundle_name());
        // Double.valueOf turns getDistance into a double, which is scaled before formatting: a
        // distance of 1.5 is passed as 1500.0.
        String distance = MathHelper.Compass.getBestStringForDistance(Double.valueOf(poi.getDistance()) * 1000.0, false);
        viewHolder.distance.setText(distance);

        // Setting the placeholder first stops a recycled row from showing the previous point's
        // picture before DisplayImage is called for this one.
        viewHolder.img_thumb.setImageResource(R.drawable.no_photo_thumbnail);
        // The setters are called on the class, so they are set for each row right before
        // DisplayImage; the size limits come from the thumbnail's layout params.
        ImageRequester.setContext(mContext);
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
        TextView address;
        TextView distance;
    }

}
