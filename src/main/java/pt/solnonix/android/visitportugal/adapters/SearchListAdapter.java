/*
 * Shows search results with a name and up to five optional fields: description, address, website,
 * email and phone. Each optional field is shown when it has content and hidden otherwise. The
 * portrait_only resource bool decides whether a hidden field also gives up its space. addList
 * appends more results to the same list the ArrayAdapter counts.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;

public class SearchListAdapter extends ArrayAdapter<Poi_Suggestion> {

    private Context mContext;
    private ArrayList<Poi_Suggestion> items;
    private LayoutInflater inflater;

    /**
     * The list object is shared with the ArrayAdapter, which counts rows from it while getView
     * reads them from items.
     */
    public SearchListAdapter(Context context, int textViewResourceId, ArrayList<Poi_Suggestion> i) {
        super(context, textViewResourceId, i);
        mContext = context;
        items = i;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Appends to the shared list without notifying, so the new rows appear after the next
     * notifyDataSetChanged; an empty list adds nothing.
     */
    public void addList(ArrayList<Poi_Suggestion> toAddList) {
    	items.addAll(toAddList);
    }

    /**
     * Html.fromHtml(String) is deprecated on newer API levels, hence the suppression.
     */
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Poi_Suggestion poi = items.get(position);

        final ViewHolder viewHolder;

        if( convertView == null ) {
            convertView = inflater.inflate(R.layout.row_search_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.row_name);
            viewHolder.description = (TextView) convertView.findViewById(R.id.row_description);
            viewHolder.morada = (TextView) convertView.findViewById(R.id.row_morada);
            viewHolder.site = (TextView) convertView.findViewById(R.id.row_site);
            viewHolder.email = (TextView) convertView.findViewById(R.id.row_email);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.row_phone);

            convertView.setTag(viewHolder);	
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Nome do POI
        viewHolder.name.setText(poi.getTs_poi_nome());
        
        // Descrição do POI
        if(poi.getTs_poi_descritivo().equals("") || poi.getTs_poi_descritivo().equals(" ")) {
        	// A blank description is an empty string or a single space; two spaces count as
        	// content. These checks call equals on the value, so description and address must not
        	// be null. GONE removes the view from layout, while INVISIBLE keeps its space so the
        	// other fields stay in place. Both branches set visibility because a recycled row may
        	// carry the opposite state from its last binding.
        	if (mContext.getResources().getBoolean(R.bool.portrait_only))
        		viewHolder.description.setVisibility(View.GONE);
        	else
        		viewHolder.description.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.description.setVisibility(View.VISIBLE);
        	// Parsed as HTML, so tags become styling instead of showing as text.
        	viewHolder.description.setText(Html.fromHtml(poi.getTs_poi_descritivo()));
        }
        
        // Morada
        if(poi.getTs_poi_morada().equals("") || poi.getTs_poi_morada().equals(" ")) {
        	// Same blank test as the description: empty or a single space.
        	if (mContext.getResources().getBoolean(R.bool.portrait_only))
	            viewHolder.morada.setVisibility(View.GONE);
        	else
	            viewHolder.morada.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.morada.setVisibility(View.VISIBLE);
        	// The address is parsed as HTML as well.
        	viewHolder.morada.setText(Html.fromHtml(poi.getTs_poi_morada()));
        }

        // Site
        if("".equals(poi.getTs_poi_website()) || " ".equals(poi.getTs_poi_website()) || "null".equals(poi.getTs_poi_website())) {
        	// Here the literal string is the receiver, so a null website fails all three tests and
        	// is shown as a visible empty field. The text "null", an empty string and a single
        	// space all count as blank.
        	if (mContext.getResources().getBoolean(R.bool.portrait_only))
        		viewHolder.site.setVisibility(View.GONE);
            else
        		viewHolder.site.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.site.setVisibility(View.VISIBLE);
        	// Website, email and phone are set as plain text, unlike description and address.
        	viewHolder.site.setText(poi.getTs_poi_website());
        }

        // Email
        if("".equals(poi.getTs_poi_email()) || " ".equals(poi.getTs_poi_email()) || "null".equals(poi.getTs_poi_email())) {
        	// Same three-way blank test as the website, including the text "null".
        	if (mContext.getResources().getBoolean(R.bool.portrait_only))
        		viewHolder.email.setVisibility(View.GONE);
        	else
        		viewHolder.email.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.email.setVisibility(View.VISIBLE);
        	viewHolder.email.setText(poi.getTs_poi_email());
        }

        // Telefone
        if("".equals(poi.getTs_poi_telefone()) || " ".equals(poi.getTs_poi_telefone()) || "null".equals(poi.getTs_poi_telefone())) {
        	// Same three-way blank test as the website and email.
        	if (mContext.getResources().getBoolean(R.bool.portrait_only))
        		viewHolder.phone.setVisibility(View.GONE);
        	else
        		viewHolder.phone.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.phone.setVisibility(View.VISIBLE);
        	viewHolder.phone.setText(poi.getTs_poi_telefone());
        }
        
        return convertView;
    }

    /**
     * Holds the row's six text views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView name;
        TextView description;
        TextView morada;
        TextView site;
        TextView email;
        TextView phone;
    }

}
