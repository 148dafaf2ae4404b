/*
 * Builds the rows of the phone user-account list: each row shows one label of items in its
 * contaUser_name_description text view. The list itself handles the taps.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import pt.solnonix.android.visitportugal.R;

public class ContaUtilizadorAdapter extends ArrayAdapter<String> {

    public ContaUtilizadorAdapter(Context context,
                                  int textViewResourceId,
                                  String[] items) {
        super(context, textViewResourceId, R.id.contaUser_name_description, items);
    }
}
