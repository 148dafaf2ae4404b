/*
 * Lists the signed-in user's comments and lets them delete a selection. On creation it fetches the
 * comments from the server with the stored token when online; offline, it loads the copy kept in
 * the local database. Each path ends in a receiver callback that builds a MeusComentariosAdapter
 * and attaches it to the list in portrait or the grid otherwise. Fetched comments are also written
 * to the database for later offline use. Deleting joins the selected entries into a comma list,
 * confirms in a dialog and sends a remove request; on success the activity restarts itself. A 0 or
 * 401 failure clears the session and offers a way back to the account screen in MainActivity.
 */
package pt.solnonix.android.visitportugal.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.MeusComentariosAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.BaseRequesterReceiver;
import pt.solnonix.android.visitportugal.interfaces.ComentariosReceiver;
import pt.solnonix.android.visitportugal.interfaces.MeusComentariosFromDb;
import pt.solnonix.android.visitportugal.models.Comentario;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.parsers.ComentariosParser;
import pt.solnonix.android.visitportugal.requesters.BaseRequester;
import pt.solnonix.android.visitportugal.requesters.ComentariosRequester;
import pt.solnonix.android.visitportugal.requesters.InsertMeusComentariosOnDB;
import pt.solnonix.android.visitportugal.requesters.getMeusComentariosFromDB;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Acts as its own receiver for three callback types; the self-references in the fields below are
 * passed to the requesters.
 */
public class MeusComentariosActivity extends FragmentActivity implements ComentariosReceiver, BaseRequesterReceiver, MeusComentariosFromDb
{
	private String LOG = "TodosComentariosActivity";
	private GridView mGrid;
	private ListView mList;
	private MeusComentariosAdapter mAdapter;
	private ArrayList<Comentario> mComentarios;
	private Button mApagar;
	private Context mContext = this;
	private ComentariosReceiver mComentariosCallback = this;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private String token;
	private BaseRequesterReceiver mBaseCallback = this;
	/**
	 * Comma-separated selection built when Delete is clicked and split again in
	 * baseRequestSucceeded once the server confirms.
	 */
	private String ids;
    private AlertDialog alertD;
    private View alertDialog;
    private LayoutInflater layoutInflater;
    private CheckBox mCheckBoxSelectAll;
    private DatabaseHelper db;
    private MeusComentariosFromDb mMeusComentariosCallback = this;

	private boolean fromUserAccount = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meus_comentarios);

		if(getResources().getBoolean(R.bool.portrait_only))
        {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		Tracker t = ((AndroidApplication) this.getApplication()).getTracker();
		t.setScreenName("My comments");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		settings = mContext.getSharedPreferences("preffs", Context.MODE_PRIVATE);
		
		
      //set actionBar standard things
        getActionBar().setCustomView(R.layout.actionbar_custom);
        getActionBar().setIcon(R.drawable.action_menu_back_perto_selection);
		getActionBar().setTitle(mContext.getResources().getString(R.string.title_activity_todos_comentarios));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayShowHomeEnabled(true);
	    getActionBar().setDisplayHomeAsUpEnabled(false);
	
		// Placeholder adapter with an empty list, so the select-all and delete listeners have an
		// adapter before any data arrives; it is not attached to a view.
		mAdapter = new MeusComentariosAdapter(mContext, R.layout.row_meus_comentarios, new ArrayList<Comentario>(), fromUserAccount);

		mComentarios = new ArrayList<Comentario>();
		
		mApagar = (Button) findViewById(R.id.apagar_button);
		mCheckBoxSelectAll = (CheckBox) findViewById(R.id.checkBoxSelectAll);
		
		db = new DatabaseHelper(mContext);
		
		// This extra only changes how the delete button looks and is passed to the adapters built
		// in the callbacks.
		this.fromUserAccount = getIntent().getBooleanExtra("fromUserAccount", false);
		
		if(fromUserAccount)
		{
			mApagar.setBackgroundResource(R.drawable.conta_utilizador_list_selection);
			Drawable img = mContext.getResources().getDrawable( R.drawable.apagar_comentarios_image_selection );
			mApagar.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
		}

		// An empty string when no one is signed in; it is used as a path segment in both request
		// URLs.
		token = mContext.getSharedPreferences("preffs", Context.MODE_PRIVATE).getString("token", "");

		// Only one of mList and mGrid is assigned here; every callback repeats the same
		// portrait_only check before using one of them.
		if(getResources().getBoolean(R.bool.portrait_only))
		{
			mList = (ListView) findViewById(R.id.MeusComentariosList);
		} else {
			mGrid = (GridView) findViewById(R.id.MeusComentariosGrid);
		}

		mCheckBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Marks every row selected or unselected in the adapter, then redraws the rows.
				mAdapter.AllSelected(isChecked);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		
		mApagar.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View arg0)
			{
				
				// Clicking does nothing when the adapter has no rows. When offline, it only shows
				// a toast and sends no request.
				if(!mAdapter.isEmpty())
				{
					if( ! NetworkConnection.isNetworkConnected(mContext))
					{
						 Toast.makeText(mContext, mContext.getResources().getString(R.string.impossibleRemoveComments) , Toast.LENGTH_LONG).show();
					}
					else
					{
						// Joins the selected entries in order, e.g. "12" and "40" become "12,40";
						// with no selection, ids stays empty.
						ids = "";
					for(int k = 0; k<mAdapter.getSelectedPositions().size(); k++)
					{
						if(k==0)
							ids = mAdapter.getSelectedPositions().get(k);
						else
							ids += "," + mAdapter.getSelectedPositions().get(k);
					}
					layoutInflater = LayoutInflater.from(mContext);
					alertDialog = layoutInflater.inflate(R.layout.apagar_meus_comentarios_alert_dialog, null, false);
					alertD = new AlertDialog.Builder(mContext).create();
					// The confirmation dialog is shown only when at least one row is selected;
					// otherwise the click has no visible effect.
					if(mAdapter.getSelectedPositions().size()>0)
					{
						TextView title, description;
		                Button  yes_button, no_button;
						title = (TextView) alertDialog.findViewById(R.id.title);
		                description = (TextView) alertDialog.findViewById(R.id.description);
		                yes_button = (Button) alertDialog.findViewById(R.id.confirm);
		                no_button = (Button) alertDialog.findViewById(R.id.back);
		                
		                title.setText(mContext.getResources().getString(R.string.remove_meus_comentarios)+" "+mContext.getResources().getString(R.string.comentarios));
		                description.setText(mAdapter.getSelectedPositions().size()+" "+mContext.getResources().getString(R.string.comentarios));    
						
		                yes_button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The remove URL is urlVisit + language + the remove path + token
								// + "/" + ids. The dialog stays open until baseRequestSucceeded
								// dismisses it; a failed request leaves it open.
								new BaseRequester(mContext, mBaseCallback, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/comments/remove/"+token+"/"+ids).execute();
							}
						});
		                
		                no_button.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								alertDialog = null;
								alertD.dismiss();
							}
						});
		
						
		                alertD.setView(alertDialog);
		                alertD.show();
		
					}
					}
				}
			}
		});
		
		if(NetworkConnection.isNetworkConnected(mContext))
		{
			// The URL ends with "a" followed by the current time in milliseconds, so each request
			// URL differs. The result arrives in comentariosRequestSucceeded or
			// comentariosRequestFailed.
			new ComentariosRequester(mContext, mComentariosCallback, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/comments/"+token+"/1/"+1000+"/a"+new Date().getTime(), true).execute();
		}
		else
		{
			
			// The shared list is emptied before the database loader refills it;
			// meuscomentariosFromDBRequestSucceeded then binds that same list.
			ModelsController.getMeusComentariosList().clear();
			
			new getMeusComentariosFromDB(db, mMeusComentariosCallback).execute();
		}
	}

	@Override
    protected void onPause()
    {
        super.onPause();

    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		AppEventsLogger.activateApp(MeusComentariosActivity.this, getResources().getString(R.string.facebookAppId));
         
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the helper created in onCreate, which both database tasks use.
		db.closeDB();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.meus_comentarios, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The action bar home button acts like Back.
			super.onBackPressed();

			break;
		default:break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void comentariosRequestSucceeded(String response)
	{
		try
		{
            // Clearing first stops a repeated response from duplicating rows. If parsing throws,
            // nothing is saved or shown, so the stored comments stay.
            mComentarios.clear();
        	ComentariosParser parser = new ComentariosParser(response);
			mComentarios.addAll(parser.getItems());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		
		// Saves the fetched comments to the local database so the offline path can show them
		// later.
		new InsertMeusComentariosOnDB(db, mComentarios).execute();
        
		mAdapter = new MeusComentariosAdapter(mContext, R.layout.row_meus_comentarios, mComentarios, fromUserAccount);
		
		if(mContext.getResources().getBoolean(R.bool.portrait_only))
		{
			mList.setAdapter(mAdapter);
		} else {
			mGrid.setAdapter(mAdapter);
		}
	}

	@Override
	public void comentariosRequestFailed(int requestStatusCode)
	{

		// Status 0 or 401 is treated as an expired session; any other failure code shows nothing.
		if (requestStatusCode == 0 || requestStatusCode == 401)
		{
			layoutInflater = LayoutInflater.from(mContext);
			alertDialog = layoutInflater.inflate(R.layout.conta_expirada_alert_dialog, null, false);
			alertD = new AlertDialog.Builder(mContext).create();
				      		
			  TextView title, description;
              Button  neutral_button;
              RelativeLayout neutralLayout;
              
              title = (TextView) alertDialog.findViewById(R.id.title);
              description = (TextView) alertDialog.findViewById(R.id.description);
              neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
              neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
     		  neutral_button.setBackgroundResource(R.drawable.perto_mim_detail_layout_selection);

              	title.setText(mContext.getResources().getString(R.string.conta_expirada));
              	description.setText(mContext.getResources().getString(R.string.please_login));
              	neutralLayout.setVisibility(View.VISIBLE);
              	

			neutral_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
			 			alertDialog = null;
			 			alertD.dismiss();
			 			
			 			Intent intent = new Intent(mContext, MainActivity.class);
			 	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 	        // Sending login=false makes MainActivity open ContaUtilizadorFragment
			 	        // instead of the home fragment.
			 	        intent.putExtra("login", false);
			 	        startActivity(intent);
				}
			});
			
			// The token and user are cleared before the dialog appears, so later requests go out
			// without a session.
			editor = settings.edit();
			editor.putString("token", "");
			editor.putString("user", "");
			editor.commit();
              
			alertD.setView(alertDialog);
	      	alertD.show();
		}
	}

	@Override
	public void baseRequestSucceeded(String response)
	{
		// Closes the confirmation dialog that was left open while the remove request ran.
		alertDialog = null;
		alertD.dismiss();
		
		// Removes each deleted entry from the adapter's selection. The activity then relaunches
		// itself and finishes, so the list is fetched again rather than updated in place.
		String s[] = ids.split(",");
		for(int i=0; i<s.length; i++)
		{
			mAdapter.getSelectedPositions().remove(s[i]);
			mComentarios.remove(s[i]);
		}
		
		Intent intent = new Intent(mContext, MeusComentariosActivity.class);
		intent.putExtra("fromUserAccount", fromUserAccount);
		startActivity(intent);
		finish();
		
			
	}

	@Override
	public void baseRequestFailed(int requestStatusCode)
	{
	}

	@Override
	public void meuscomentariosFromDBRequestSucceeded()
	{
		
		// Binds the shared list that the database loader filled after the offline path cleared it.
		mAdapter = new MeusComentariosAdapter(mContext, R.layout.row_meus_comentarios, ModelsController.getMeusComentariosList(), fromUserAccount);

		if (mContext.getResources().getBoolean(R.bool.portrait_only))
		{
			mList.setAdapter(mAdapter);
		}
		else
		{
			mGrid.setAdapter(mAdapter);
		}
		
	}

	@Override
	public void meuscomentariosFromDBRequestFailed()
	{
	}
	
}
