/*
 * Screen for deleting saved contents. It shows the shared suggestion list from ModelsController in
 * a ListView for portrait layouts or in a GridView otherwise, and lets the user tick single
 * entries or all of them. The delete button opens a confirmation dialog. Confirming sends a remove
 * request with the stored token and the selected ids. The requester then calls
 * sugestoesRequestSucceeded, which deletes the entries from the local database and the adapter, or
 * sugestoesRequestFailed, which only closes the dialog. onDestroy clears the selection flags on
 * the shared list.
 */
package pt.solnonix.android.visitportugal.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.apagarMeusConteudosAdapter;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

public class ApagarConteudosActivity extends FragmentActivity implements SugestoesReceiver {

	/**
	 * Kept as fields so the anonymous listeners below can pass the activity as context and as
	 * request callback; inside them, this would mean the listener.
	 */
	private Context mContext = this;
	private SugestoesReceiver mCallback = this;
	
	private Button mApagarButton;
	private ListView mListView;
	private apagarMeusConteudosAdapter mAdapter;
	private DatabaseHelper db;
	/**
	 * Read once in onCreate. It is empty when nothing was stored, and it goes into the remove URL
	 * either way.
	 */
	private String token;
	private CheckBox mCheckAll;
	/**
	 * Adapter positions captured at the delete click, used later by the success callback to find
	 * the entries to remove. Null until the first click.
	 */
	private ArrayList<Integer> checkedItemPositions;
	/**
	 * Rebuilt on every delete click. Example: selected ids 12 and 7 give "12,7".
	 */
	private String ids ="";
	/**
	 * Current confirmation dialog, dismissed in onStop and by both request callbacks.
	 */
	private AlertDialog alertD;
	private View alertDialog;
	private LayoutInflater layoutInflater;

	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_apagar_conteudos);

		// The same boolean resource picks the orientation here and the list or grid below. Exactly
		// one of mListView and mGridView is set, and every later use branches on this resource.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		getActionBar().setCustomView(R.layout.actionbar_custom);
		getActionBar().setIcon(R.drawable.action_menu_back_meus_conteudos_selection);
		getActionBar().setTitle(getResources().getString(R.string.title_activity_apagar_conteudos));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
    	
		Tracker t = ((AndroidApplication) getApplication()).getTracker();
		t.setScreenName("Remove Favourites");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		//Open database
		db = new DatabaseHelper(mContext);
		SharedPreferences prefs = mContext.getSharedPreferences("preffs", Context.MODE_PRIVATE);
		token = prefs.getString("token", "");
		
		mApagarButton = (Button) findViewById(R.id.apagar_button);
		
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			mListView = (ListView) findViewById(R.id.apagarMeusConteudosList);
		}else{
			mGridView = (GridView) findViewById(R.id.apagarMeusConteudosGrid);
		}
		mCheckAll = (CheckBox) findViewById(R.id.checkBoxSelectAll);

		// The adapter wraps the list held by ModelsController, the same list that onDestroy and
		// the success callback change.
		mAdapter = new apagarMeusConteudosAdapter(mContext,R.layout.row_apagar_meus_conteudos, ModelsController.getMeusConteudosPoiSugestionList());

		if (getResources().getBoolean(R.bool.portrait_only)) {
			//Assign adapter to ListView
			mListView.setAdapter(mAdapter); 
		}else{
			//Assign adapter to GridView
			mGridView.setAdapter(mAdapter); 
		}
		

		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			//Allow multiple selection in the ListView
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}

		mCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Sets or clears the selection of every entry in the adapter, and
				// notifyDataSetChanged redraws the rows.
				mAdapter.AllSelected(isChecked);
				mAdapter.notifyDataSetChanged();
			}
		});

		mApagarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Snapshot of the checked positions that the success callback will remove.
				checkedItemPositions = mAdapter.getCheckedItems();
				ids ="";
				// Joins the selected ids with no trailing comma. With no selection, ids stays
				// empty.
				for(int k=0; k<mAdapter.getSelectedPositions().size();k++){
					if(k==0){
						ids=mAdapter.getSelectedPositions().get(k);
					}else{
						ids+=","+mAdapter.getSelectedPositions().get(k);
					}
				}
				layoutInflater=LayoutInflater.from(mContext);
				alertDialog = layoutInflater.inflate(R.layout.apagar_meus_conteudos_alert_dialog, null,false);
				// A new dialog is built on each click and replaces the previous reference.
				alertD = new AlertDialog.Builder(mContext).create();

				// The dialog text depends on the selection count. More than one shows the count,
				// exactly one shows that entry's name, and none shows a single neutral button.
				if(mAdapter.getSelectedPositions().size()>1){
					TextView title = (TextView) alertDialog.findViewById(R.id.title);
					TextView description = (TextView) alertDialog.findViewById(R.id.description);
					Button yes_button = (Button) alertDialog.findViewById(R.id.confirm);
					Button no_button = (Button) alertDialog.findViewById(R.id.back);

					title.setText(mContext.getResources().getString(R.string.remove_meus_conteudos) + " " + mContext.getResources().getString(R.string.conteudos));
					description.setText(mAdapter.getSelectedPositions().size() +" "+ mContext.getResources().getString(R.string.conteudos));

					yes_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The remove URL is the site base, the language segment, the
							// trip-planner remove path, the token and the joined ids. The dialog
							// stays open until a callback dismisses it.
							SugestaoRequester pr = new SugestaoRequester(mContext, mCallback, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/trip-planner/remove/"+token+"/"+ids);
							pr.execute(); 
						}
					});
					no_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog = null;
							alertD.dismiss();
						}
					});
					alertD.setView(alertDialog);
					alertD.show();
				}else if(mAdapter.getSelectedPositions().size()==1){

					TextView title = (TextView) alertDialog.findViewById(R.id.title);
					TextView description = (TextView) alertDialog.findViewById(R.id.description);
					Button yes_button = (Button) alertDialog.findViewById(R.id.confirm);
					Button no_button = (Button) alertDialog.findViewById(R.id.back);

					title.setText(mContext.getResources().getString(R.string.remove_meus_conteudos) + " " + mContext.getResources().getString(R.string.conteudos));
					// getSelectedPositionFromId maps the one selected id back to its list index,
					// so that entry's name can be shown.
					description.setText(ModelsController.getMeusConteudosPoiSugestionList().get(mAdapter.getSelectedPositionFromId(mAdapter.getSelectedPositions().get(0))).getTs_poi_nome());
					yes_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same remove request as in the multiple-selection branch.
							SugestaoRequester pr = new SugestaoRequester(mContext, mCallback, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/trip-planner/remove/"+token+"/"+ids);
							pr.execute(); 
						}
					});
					no_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog = null;
							alertD.dismiss();
						}
					});
					alertD.setView(alertDialog);
					alertD.show();
				}else{
					TextView title = (TextView) alertDialog.findViewById(R.id.title);
					TextView description = (TextView) alertDialog.findViewById(R.id.description);
					Button yes_button = (Button) alertDialog.findViewById(R.id.confirm);
					Button no_button = (Button) alertDialog.findViewById(R.id.back);

					Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
					RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
					
					// With nothing selected, the confirm and cancel buttons are hidden and only
					// the neutral button closes the dialog.
					title.setText(mContext.getResources().getString(R.string.nothing_to_remove));
					description.setVisibility(View.GONE);
					yes_button.setVisibility(View.GONE);
					no_button.setVisibility(View.GONE);
					
					neutralLayout.setVisibility(View.VISIBLE);
					
					neutral_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog = null;
							alertD.dismiss();
						}
					});
					
					
				}
				// Shows the dialog in every branch, including the empty-selection one, which has
				// no show call of its own.
				alertD.setView(alertDialog);
				alertD.show();
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reports app activation to Facebook's event logger with the app id resource each time the
		// screen resumes.
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));
	}
	
	@Override
	protected void onDestroy() {
		db.closeDB();

		// The shared list outlives this activity, so the selection flags are cleared; otherwise
		// they would still be set the next time the list is used.
		for(int i=0;i<ModelsController.getMeusConteudosPoiSugestionList().size();i++){
			ModelsController.getMeusConteudosPoiSugestionList().get(i).setSelected(false);
		}
		
		mAdapter = null;
		
		// Detaches the adapter from whichever view onCreate chose.
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			mListView.setAdapter(null);
		}else{
			mGridView.setAdapter(null); 
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing here keeps an open dialog from outliving the activity's window.
		if( alertD != null ){
			alertD.dismiss();
		}
		EasyTracker.getInstance(this).activityStop(this);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up in the action bar acts like the back button, and the base handler still runs
		// afterwards.
		case android.R.id.home:
			// app icon in action bar clicked; go back
			super.onBackPressed();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
}

	@Override
	public void sugestoesRequestSucceeded(String response) {

		//Remove item from database and ModelsController.getMeusConteudosPoiSugestionList() AND adapter from the correct position!
				int size = checkedItemPositions.size();
				// Walks the captured positions from the last one back to the first. Each entry is
				// deleted from the local database by entity id and from the adapter. Both
				// selection lists are then cleared and the view is redrawn.
				for (int j = size - 1; j >= 0; j--) {
					db.deleteMeusConteudosWith_id(ModelsController.getMeusConteudosPoiSugestionList().get(checkedItemPositions.get(j)).getEntity_id());
					// Once onDestroy has dropped the adapter, the shared list it wrapped is trimmed
					// directly.
					if (mAdapter != null) {
						mAdapter.remove(ModelsController.getMeusConteudosPoiSugestionList().get(checkedItemPositions.get(j)));
					} else {
						ModelsController.getMeusConteudosPoiSugestionList().remove((int) checkedItemPositions.get(j));
					}
					ModelsController.getMeusConteudosPoiSugestionList().remove(checkedItemPositions.get(j));
				}
				checkedItemPositions.clear();
				if (mAdapter != null) {
					mAdapter.getSelectedPositions().clear();
					mAdapter.notifyDataSetChanged();
				} else {
					// the deletes above reopened the database that onDestroy closed
					db.closeDB();
				}
				
				// The dialog closes only after the server reply, so the user sees it while the
				// request is pending.
				if( alertD != null ){
					alertD.dismiss();
				}
	}

	@Override
	public void sugestoesRequestFailed(int requestStatusCode) {
		// On failure nothing is deleted locally and the selection is kept; only the dialog closes.
		if( alertD != null ){
			alertD.dismiss();
		}
	}
	
}
