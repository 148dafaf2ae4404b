/*
 * Shows a list of image URLs, one ImageView row from row_galeria_imagens each. Rows are recycled
 * through a ViewHolder tag. Each row is cleared and then handed to the static ImageRequester with
 * this context, the view's layout size and a placeholder.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;

public class ImageGalleryListAdapter extends ArrayAdapter<String> {

    /*
     * Variables
     */
    private Context mContext;
    private ArrayList<String> items;
    private LayoutInflater inflater;

    public ImageGalleryListAdapter(Context context,
                                   int textViewResourceId,
                                   ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  viewHolder;
        // Each item is an image URL string taken straight from the constructor's list.
        String mImgUrl = items.get(position);
        if (convertView == null) {

            /*
                Inflate apropriate layout
             */
            convertView = inflater.inflate(R.layout.row_galeria_imagens,parent, false);

            viewHolder = new ViewHolder();

            /*
                Get Image View
             */
            viewHolder.img = (ImageView)convertView.findViewById(R.id.row_image);

            // The holder is kept as tag so a recycled row reuses its ImageView without another
            // findViewById.
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        /*
            Set values
         */
        viewHolder.img.setImageDrawable(null);

        // The drawable was cleared just above, so a recycled row stops showing its previous
        // picture. ImageRequester's settings are static and shared, so they are set again here for
        // this view before DisplayImage.
        ImageRequester.setContext(mContext);
        ImageRequester.setMaxWidth(viewHolder.img.getLayoutParams().width);
        ImageRequester.setMaxHeight(viewHolder.img.getLayoutParams().height);
        ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
        ImageRequester.DisplayImage(mImgUrl, viewHolder.img);

        return convertView;
    }

    private class ViewHolder {

        /*
            Variables
         */
        ImageView img;

    }
}
