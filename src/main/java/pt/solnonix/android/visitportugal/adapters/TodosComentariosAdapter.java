/*
 * Fills each list row with one Comentario: the author name, the time it last changed and its body.
 * A ViewHolder kept in the row's tag holds the three TextViews, so recycled rows skip the lookups.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Comentario;

public class TodosComentariosAdapter extends ArrayAdapter<Comentario> {
	private ArrayList<Comentario> items;
	private Context mContext;
	private LayoutInflater inflater;

	public TodosComentariosAdapter(Context context, int textViewResourceId,
			ArrayList<Comentario> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.items = items;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private class ViewHolder {
		private TextView name;
		private TextView date;
		private TextView description;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		Comentario comment = items.get(position);
		// Only a new row is inflated and given a holder; a recycled row reuses the holder stored
		// by setTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_todos_comentarios,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_user_name);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.comment_date);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.comment_description);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// for name and date
		viewHolder.name.setText(comment.getNome());
		// getChanged is parsed as whole seconds and multiplied by 1000L into milliseconds; the
		// product is a long, so it cannot overflow int. For example, "60" gives 60000 ms. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale(
				"pt", "PT")).format(new Date(Integer.valueOf(
				comment.getChanged()).intValue() * 1000L));
		// The date appears as a leading space, the localized preposition, a space, then the
		// formatted time.
		viewHolder.date.setText(" "
				+ mContext.getResources().getString(R.string.a_preposition)
				+ " " + date);

		viewHolder.description.setText(comment.getBody());

		return convertView;
	}

}
