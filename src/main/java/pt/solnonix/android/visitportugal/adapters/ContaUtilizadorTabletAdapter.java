/*
 * Builds the rows of the tablet user-account screen. Each row pairs a description from items2 with
 * a button labelled from items, and the row position decides which screen the button opens. The
 * row count comes from items, which is handed to ArrayAdapter, so items2 must be at least as long.
 * Position 0 logs in or out depending on whether a token is stored, 1 changes language, 2 opens
 * the reset screen and 3 lists the user's comments. Any further position does nothing.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.IdiomaChangeActivity;
import pt.solnonix.android.visitportugal.activities.LogoutActivity;
import pt.solnonix.android.visitportugal.activities.MeusComentariosActivity;
import pt.solnonix.android.visitportugal.activities.ResetActivity;
import pt.solnonix.android.visitportugal.activities.WebViewLoginActivity;

public class ContaUtilizadorTabletAdapter extends ArrayAdapter<String> {

    /*
     * Variables
     */
    private Context mContext;
    private String[] items;
    private String[] items2;
    private LayoutInflater inflater;
    private SharedPreferences settings;
    /**
     * Read once in the constructor from the "preffs" preferences, with "" as default. A login or
     * logout after the adapter is built is not seen until a new adapter is created.
     */
    private String token;

    public ContaUtilizadorTabletAdapter(Context context,
                                        int textViewResourceId,
                                        String[] items,
                                        String[] items2) {
        super(context, textViewResourceId, items);
        this.mContext = context;
        this.items = items;
        this.items2 = items2;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /*
              Instantiate preference
           */
        settings = mContext.getSharedPreferences("preffs", 0);

        //get the token
        token = settings.getString("token", "");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder  viewHolder;
        final int pos = position;

        // Only a new row inflates row_conta_user and looks up its views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {

            /*
                Inflate apropriate layout
             */
            convertView = inflater.inflate(R.layout.row_conta_user,parent, false);

            viewHolder = new ViewHolder();

            /*
                 Get TextViews
             */
            viewHolder.title = (TextView)convertView.findViewById(R.id.contaUser_name_description);
            viewHolder.button = (Button)convertView.findViewById(R.id.contaUser_button);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder)convertView.getTag();

        }

        /*
            Set values
         */
        viewHolder.title.setText(items2[position]);
        // Text and listener are set on every call, not only on inflation, so a recycled button
        // gets the label and action of its new position.
        viewHolder.button.setText(items[position]);

        // The listener captures pos, the row position at binding time, which selects one of the
        // branches below.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //click to login
                if(pos == 0){
                    // An empty token means no login is stored. The login page then opens in
                    // WebViewLoginActivity at urlVisit + language + "/api-pesquisa/mobile_login";
                    // otherwise LogoutActivity starts.
                    if(token.equals("")){
                        Intent intent = new Intent(mContext, WebViewLoginActivity.class);
                        intent.setData(Uri.parse(mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/mobile_login"));
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LogoutActivity.class);
                        mContext.startActivity(intent);
                    }
                }

                //change idioma
                if(pos == 1){
                    Intent intent = new Intent(mContext, IdiomaChangeActivity.class);
                    mContext.startActivity(intent);
                }

                //reset
                if(pos == 2){
                    Intent intent = new Intent(mContext, ResetActivity.class);
                    mContext.startActivity(intent);
                }

                //meus comentarios
                if(pos == 3){
                    Intent intent = new Intent(mContext, MeusComentariosActivity.class);
                    // The boolean extra fromUserAccount is set to true for MeusComentariosActivity
                    // to read.
                    intent.putExtra("fromUserAccount",true);
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        /*
            Variables
         */
        TextView title;
        Button button;

    }
}
