/*
 * Shows every comment on one point of interest, whose id arrives in the "poi_id" intent extra.
 * Each time the screen resumes, it fetches the comments from the web service if a network is
 * available, parses them, saves them to SQLite and binds them. With no network it reloads them
 * from the local database instead. The portrait_only resource flag sets the orientation and also
 * decides whether a ListView or a GridView holds the rows. Every adapter binding checks the same
 * flag, so it always touches the view that was found. The action bar offers adding a comment,
 * which needs a connection.
 */
package pt.solnonix.android.visitportugal.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.TodosComentariosAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.ComentariosFromDb;
import pt.solnonix.android.visitportugal.interfaces.ComentariosReceiver;
import pt.solnonix.android.visitportugal.models.Comentario;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.parsers.ComentariosParser;
import pt.solnonix.android.visitportugal.requesters.ComentariosRequester;
import pt.solnonix.android.visitportugal.requesters.InsertComentariosOnDB;
import pt.solnonix.android.visitportugal.requesters.getComentariosFromDB;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Acts as its own callback for both the web request (ComentariosReceiver) and the database read
 * (ComentariosFromDb).
 */
public class TodosComentariosActivity extends FragmentActivity implements ComentariosReceiver, ComentariosFromDb{

    /*
        Variables
     */
    private ListView mList;
    /**
     * Only one of mList and mGrid is assigned in onCreate, chosen by R.bool.portrait_only, and the
     * other stays null. Any new code must test the same flag before touching either.
     */
    private GridView mGrid;
    /**
     * Holds the comments from the last web response. It is cleared and refilled on each success
     * and is the list the online adapter shows.
     */
    private ArrayList<Comentario> mComentarios;
    private TodosComentariosAdapter mAdapter;
    private LayoutInflater layoutInflater;
    private AlertDialog alertD;
    private View alertDialog;
    /**
     * Id of the point of interest from the launching intent. It goes into the request URL, the
     * database read and insert, and the intent for adding a comment. If the extra is missing it is
     * null, and string concatenation puts the text "null" into the URL.
     */
    private String poi_id;

    //________________________________________________________________________
    //
    //   This is specific to the opened database
    //________________________________________________________________________
    private DatabaseHelper db;
    //________________________________________________________________________

    /*
        Logging stuff
     */
    private String LOG = "TodosComentariosActivity";

    /*
        Context
     */
    private Context mContext = this;

    /*
        Required Objects and Callbacks
     */
    private ComentariosReceiver mComentariosCallback = this;
    /**
     * Both callback fields point at this activity, so the requesters report back to the four
     * callback methods at the end of the class.
     */
    private ComentariosFromDb mComentariosFromDbCallback = this;

    /*
        Lifecycle callbacks
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         /*
            Inflate superclass stuff and layout
         */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todos_comentarios);

        /*
            Check if Activity should be portrait only
         */
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Get tracker.
        Tracker t = ((AndroidApplication) getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("All comments");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        /*
            Setup ActionBar
         */
        getActionBar().setCustomView(R.layout.actionbar_custom);
        getActionBar().setIcon(R.drawable.action_menu_back_perto_selection);
        getActionBar().setTitle(mContext.getResources().getString(R.string.title_activity_todos_comentarios));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);

        /*
            Init variables
         */
        mComentarios = new ArrayList<Comentario>();

        /*
            Open database
         */
        db = new DatabaseHelper(mContext);

        /*
            Get Params
         */
        poi_id = getIntent().getStringExtra("poi_id");

        /*
            Setup layout stuff
         */
        if(getResources().getBoolean(R.bool.portrait_only))
            mList = (ListView) findViewById(R.id.comentariosListView);
        else
            mGrid = (GridView) findViewById(R.id.comentariosGridView);

    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate means the list is fetched again on every return to
        // the screen, for example after AdicionarComentarioActivity finishes. With no network, the
        // shared ModelsController list is emptied before the database read starts, and
        // comentariosFromDBRequestSucceeded later binds that same shared list.
        super.onResume();

        /**
         * Facebook Analytics - Activate app
         */
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));

        /*
            Call webservice to get comments
        */
        if(NetworkConnection.isNetworkConnected(mContext)){
            // The URL is urlVisit + language + "/api-pesquisa/comments/" + poi_id + "/a" + the
            // current time in milliseconds, e.g. ".../comments/42/a1400000000000". Because of the
            // time, no two requests use the same address.
            new ComentariosRequester(
                    mContext,
                    mComentariosCallback,
                    mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/comments/"+poi_id+"/a"+ new Date().getTime(),
                    true
            ).execute();
        } else {

            // clear the in-memory comments list
            ModelsController.getComentariosList().clear();
            // simply get the content from the db
            new getComentariosFromDB(db,mComentariosFromDbCallback,poi_id).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
        Lifecycle callbacks
     */
    @Override
    public void onStart() {
        super.onStart();
        // Starts the EasyTracker activity tracking that onStop ends, so each start is paired with
        // a stop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // The helper opened in onCreate is closed here, so nothing may use db once the activity is
        // destroyed.
        super.onDestroy();

        /*
            Close database
         */
        db.closeDB();
    }

    /*
        Menu stuff - Inflate menu layout
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
            Inflate right side menu
         */
        MenuItem shareOptionItem = menu.add(1, R.id.addComment, 2,getResources().getString(R.string.addComment));
        // Group 1, order 2; the item id R.id.addComment is what onOptionsItemSelected switches on.
        shareOptionItem.setIcon(R.drawable.action_menu_comment_perto_selection);
        // SHOW_AS_ACTION_ALWAYS keeps the add-comment icon on the bar itself rather than in the
        // overflow menu.
        shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /*
        Menu stuff - Click listeners
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         /*
            Get the menu item id and call respective
         */
        switch (item.getItemId()) {
             /*
                ActionBar Home Button
             */
            case android.R.id.home:
                // The home button behaves like the back key and returns to the previous screen.
                super.onBackPressed();

                break;
             /*
                Add new comment
            */
            case R.id.addComment:

                // With no connection, adding a comment is refused with a one-button dialog. It
                // reuses the layout of the delete-my-comments dialog, hides its title, puts the
                // no-connection text in the description and shows only the neutral button.
                if(!NetworkConnection.isNetworkConnected(mContext)){
                    layoutInflater = LayoutInflater.from(mContext);
                    alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);

                    alertD = new AlertDialog.Builder(mContext).create();

                    final TextView title = (TextView) alertDialog.findViewById(R.id.title);
                    final TextView description = (TextView) alertDialog.findViewById(R.id.description);
                    final Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
                    final RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);

                    neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

                    title.setVisibility(View.GONE);
                    description.setText(mContext.getResources().getString(R.string.noConnectionFoundNotification));

                    neutralLayout.setVisibility(View.VISIBLE);


                    // Dismissing also drops the inflated view reference, so the next tap inflates
                    // a fresh layout and builds a new dialog.
                    neutral_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //first set the alert dialog to null
                            alertDialog = null;
                            //dismiss the alert info
                            alertD.dismiss();
                        }
                    });

                    alertD.setView(alertDialog);
                    alertD.show();
                } else {
                    // Online, the comment editor receives the same poi_id; when it closes,
                    // onResume reloads the list.
                    Intent intent = new Intent(mContext, AdicionarComentarioActivity.class);
                    intent.putExtra("poi_id",poi_id);
                    startActivity(intent);
                }


                break;
        }
        // Both cases break to here, so the superclass still sees every item and its result is what
        // the method returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void comentariosRequestSucceeded(String response) {


        try {
            // The list is cleared before parsing. If the response is not valid JSON, nothing is
            // stored or shown, as when the request fails.
            mComentarios.clear();
            ComentariosParser parser = new ComentariosParser(response);
            mComentarios.addAll(parser.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // insert data in SQLITE
        new InsertComentariosOnDB(db,mComentarios,poi_id).execute();

        /*
            Set adapter
         */
        mAdapter = new TodosComentariosAdapter(mContext, R.layout.row_todos_comentarios, mComentarios);
        // A new adapter is built for each response instead of updating the old one. The same
        // portrait_only test as in onCreate picks the view that is not null.
        if(getResources().getBoolean(R.bool.portrait_only))
            mList.setAdapter(mAdapter);
        else
            mGrid.setAdapter(mAdapter);

    }

    /**
     * A failed request changes nothing on screen; the view keeps whatever adapter it already had.
     */
    @Override
    public void comentariosRequestFailed(int requestStatusCode) {

    }

    @Override
    public void comentariosFromDBRequestSucceeded() {

        /*
           Set adapter with the list from the Models Controller
        */
        mAdapter = new TodosComentariosAdapter(mContext, R.layout.row_todos_comentarios, ModelsController.getComentariosList());
        // Offline counterpart of comentariosRequestSucceeded. It binds the shared ModelsController
        // list, which onResume emptied before the read, and picks the view with the same flag.
        if(getResources().getBoolean(R.bool.portrait_only))
            mList.setAdapter(mAdapter);
        else
            mGrid.setAdapter(mAdapter);
    }
    @Override
    public void comentariosFromDBRequestFailed() {

    }
}
