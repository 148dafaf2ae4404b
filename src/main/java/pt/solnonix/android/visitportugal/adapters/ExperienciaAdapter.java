/*
 * Shows each Experiencia as a row from row_exp_list, with its name and an image loaded from its
 * URL. Rows are recycled through a ViewHolder tag. For every row, the static ImageRequester is
 * given this context, the image view's layout size and a placeholder before it is asked to display
 * the image.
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
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;

public class ExperienciaAdapter extends ArrayAdapter<Experiencia> {

    /**
     * Caches the two child views of a row so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        ImageView img;
    }

    /*
     * Variables
     */
    private Context mContext;
    private ArrayList<Experiencia> items;
    private LayoutInflater inflater;

    public ExperienciaAdapter(Context context,
                              int textViewResourceId,
                              ArrayList<Experiencia> items) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  viewHolder;
        Experiencia exp = items.get(position);
        // Only a new row is inflated and searched for its views; a recycled row takes the holder
        // from its tag.
        if (convertView == null) {

            /*
                Inflate apropriate layout
             */
            convertView = inflater.inflate(R.layout.row_exp_list,parent, false);

            viewHolder = new ViewHolder();

            /*
                Get Image View
             */
            viewHolder.img = (ImageView)convertView.findViewById(R.id.image);

            /*
                 Get Name TextView
             */
            viewHolder.name = (TextView)convertView.findViewById(R.id.text_title);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        /*
            Set values
         */
        viewHolder.name.setText(exp.getName());

        // init image downloader
        ImageRequester.setContext(mContext);
        // ImageRequester keeps these settings in static fields shared by every caller, so they are
        // set again on each row right before DisplayImage. The sizes are layout params, so a view
        // declared match_parent or wrap_content passes -1 or -2 here rather than pixels.
        ImageRequester.setMaxWidth(viewHolder.img.getLayoutParams().width);
        ImageRequester.setMaxHeight(viewHolder.img.getLayoutParams().height);
        ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
        // Runs for recycled rows too, so the image view is pointed at the URL of the experience
        // now at this position.
        ImageRequester.DisplayImage(exp.getUrlImage(), viewHolder.img);

        return convertView;
    }

}
