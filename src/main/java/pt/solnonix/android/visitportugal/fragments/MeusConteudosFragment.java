/*
 * Shows the user's saved content as a list on portrait-only layouts or as a grid otherwise. It
 * loads that content from the web service when the network is up, and from the local database when
 * it is not. Both paths fill the shared list held by ModelsController. The matching success
 * callback then builds a MeusConteudosAdapter over that list and wires item clicks: entries whose
 * bundle is "sugestoes" open DetalheActivity, and all others open PertoMimDetailActivity. A
 * successful online load also splits the entries into suggestion and point-of-interest lists and
 * hands all three lists to database insert tasks. A 0 or 401 failure clears the stored token and
 * user and sends the user back to MainActivity.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.ApagarConteudosActivity;
import pt.solnonix.android.visitportugal.activities.DetalheActivity;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.adapters.MeusConteudosAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.MeusConteudosFromDB;
import pt.solnonix.android.visitportugal.interfaces.MeusConteudosReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.requesters.InsertMeusConteudosOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertMeusConteudosPoisAndSuggestionsToDB;
import pt.solnonix.android.visitportugal.requesters.MeusConteudosRequester;
import pt.solnonix.android.visitportugal.requesters.getMeusConteudosFromDB;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Implements every request, database and location callback interface itself, so each asynchronous
 * task it starts reports back into this same instance.
 */
public class MeusConteudosFragment extends Fragment implements IStalkerReport,
		MeusConteudosReceiver, MeusConteudosFromDB, poiToDBReceiver {

	//Global
	private View view;
	/**
	 * Created in onCreateView and closed in onDestroy; the read task and both insert tasks are
	 * handed this same instance.
	 */
	private DatabaseHelper db;
	private Context mContext;
	/**
	 * Hidden, together with both buttons and mButtonsLayout, when the offline database load starts
	 * on view creation.
	 */
	private RelativeLayout mHr;
	private Button mActualizar, mApagar;
	private LinearLayout mButtonsLayout;
	
	/**
	 * Made visible, with R.string.noResults as its text, when a load finishes and the shared list
	 * is empty, and hidden when a load finishes with entries.
	 */
	private TextView noResults;
	/**
	 * Made visible when a database load starts and hidden again when that load succeeds; the
	 * online path does not touch it.
	 */
	private ProgressBar progress;
	
	//User
	private String token;
	/**
	 * The "preffs" file; token is read from it on view creation, and token and user are blanked in
	 * it on an expired session.
	 */
	private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    
    //Alert Dialog
	private View alertDialog;
	/**
	 * Built in meusConteudosRequestFailed and dismissed by its own neutral button.
	 */
	private AlertDialog alertD;
	private LayoutInflater layoutInflater;

	// Lists
	private ListView mList;
	/**
	 * Exactly one of mList and mGrid is looked up, chosen by R.bool.portrait_only, and the other
	 * stays null. Every later use must therefore re-check the same resource before touching either
	 * view.
	 */
	private GridView mGrid;	

	// Handlers and Receivers
	private MeusConteudosReceiver mMeusConteudosCallback = this;
	/**
	 * Replaced by each success callback with a new adapter over the shared ModelsController list;
	 * onResume notifies whichever instance is current.
	 */
	private MeusConteudosAdapter mAdapter = null;
	/**
	 * This fragment, typed as the interface that getMeusConteudosFromDB reports to.
	 */
	private MeusConteudosFromDB mCallback_meusConteudos = this;
	private poiToDBReceiver mPoisToDBCallback = this;
	
	// Creates a new instance of the fragment
	public static MeusConteudosFragment newInstance() {
		// The arguments bundle is left empty, and nothing in this class reads it back.
		MeusConteudosFragment f = new MeusConteudosFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		view = inflater.inflate(R.layout.activity_meus_conteudos_fragment,
				container, false);
		
		// A "My Favourites" screen view is sent every time the view is created, not once per
		// fragment instance.
		Tracker t = ((AndroidApplication) this.getActivity().getApplication())
				.getTracker();
		t.setScreenName("My Favourites");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Needed for onOptionsItemSelected to receive item selections, even though
		// onCreateOptionsMenu adds no items.
		setHasOptionsMenu(true);
		
		//Global
		mContext = getActivity();
		mActualizar = (Button) view.findViewById(R.id.actualizar_button);
		mApagar = (Button) view.findViewById(R.id.apagar_button);
		
		noResults = (TextView) view.findViewById(R.id.noResults);
		
		mHr = (RelativeLayout) view.findViewById(R.id.hr);
		mButtonsLayout = (LinearLayout) view.findViewById(R.id.buttonsLayout);
		
		// The same boolean resource decides list versus grid here and in both success callbacks.
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			mList = (ListView) view.findViewById(R.id.meusConteudosList);
		} else {
			mGrid = (GridView) view.findViewById(R.id.meusConteudosGrid);
		}
		
		progress = (ProgressBar) view.findViewById(R.id.meus_conteudos_list_progress);
		
		// Built over the shared list but not attached to any view here; a success callback
		// replaces it and attaches the new one.
		mAdapter = new MeusConteudosAdapter(mContext, R.layout.row_meus_conteudos, ModelsController.getMeusConteudosPoiSugestionList());
		
		db = new DatabaseHelper(mContext);
		
		settings = mContext.getSharedPreferences("preffs", Context.MODE_PRIVATE);
		// An empty string means no stored token. The online path still sends it in the URL, while
		// the offline path skips loading entirely.
		token = settings.getString("token", "");
		
		// Registers for location updates, but locationReceivedFromStalker and
		// nullLocationReceivedFromStalker ignore what they receive.
		Stalker.getInstance().askStalkerToReportUpdates(mContext, this);
		if (NetworkConnection.isNetworkConnected(mContext)) {
			// The URL is urlVisit, then language, then "/api-pesquisa/trip-planner/devolver/",
			// then the token, then "/1/1000/", then the current time in milliseconds. For example,
			// token "abc" at time t ends the URL with "/devolver/abc/1/1000/t", so successive
			// calls never repeat the same URL.
			new MeusConteudosRequester(mContext,
					mMeusConteudosCallback,
					mContext.getResources().getString(R.string.urlVisit)
							+ mContext.getResources().getString(R.string.language)
							+ "/api-pesquisa/trip-planner/devolver/" + token + "/1/1000/"
							+ new Date().getTime()).execute();
		}else{
			// Clearing first means the screen shows only what the database task puts back. With an
			// empty token the list simply stays empty, and no message is shown.
			ModelsController.getMeusConteudosPoiSugestionList().clear();
			if(!"".equals(token)){
				// Hides the refresh and delete controls and the separator, so the offline view
				// offers neither action.
				progress.setVisibility(View.VISIBLE);
				mApagar.setVisibility(View.GONE);
				mActualizar.setVisibility(View.GONE);
				mHr.setVisibility(View.GONE);
				mButtonsLayout.setVisibility(View.GONE);
		        new getMeusConteudosFromDB(db, mCallback_meusConteudos).execute();
			}
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The listeners are attached here, after onCreateView has looked up both buttons.
		super.onActivityCreated(savedInstanceState);
		
		mActualizar.setClickable(true);
		mActualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the load choice from onCreateView, but offline it neither checks the
				// token nor hides the buttons before reading the database.
				if (NetworkConnection.isNetworkConnected(mContext)) {
					new MeusConteudosRequester(mContext,
							mMeusConteudosCallback,
							mContext.getResources().getString(R.string.urlVisit)
									+ mContext.getResources().getString(R.string.language)
									+ "/api-pesquisa/trip-planner/devolver/" + token + "/1/1000/"
									+ new Date().getTime()).execute();
				}else{
					ModelsController.getMeusConteudosPoiSugestionList().clear();
			        progress.setVisibility(View.VISIBLE);
			        new getMeusConteudosFromDB(db, mCallback_meusConteudos).execute();
				}
			}
		});
		
		mApagar.setClickable(true);
		mApagar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the delete screen; when it returns, onResume notifies the current adapter
				// so the rows are redrawn from the shared list.
				Intent intent = new Intent(mContext, ApagarConteudosActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper used by the read and insert tasks started from this fragment.
		this.db.close();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Notifies the current adapter, then resets the action bar title and icon every time the
		// fragment resumes.
		mAdapter.notifyDataSetChanged();
		getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_meus_conteudos__fragment));
		getActivity().getActionBar().setIcon(R.drawable.menu_conteudos_selection);
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Adds no items; any search action selected still reaches onOptionsItemSelected because
	 * setHasOptionsMenu was set.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:

			Fragment fragment = null;

			// Picks the phone or tablet search fragment by the same portrait_only resource that
			// chose list or grid.
			if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
				fragment = SearchFragment.newInstance(false);
			} else {
				fragment = SearchTabletFragment.newInstance(false);
			}

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Replaces this fragment inside the activity_main container, so this fragment's view
			// is torn down.
			ft.replace(R.id.activity_main, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

			break;
		}
		// Reached even after the search case has run, so the superclass result is always what is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void meusConteudosRequestSucceeded(String response) {
		
		
		try {
    		// The list is cleared before parsing. If the parser throws, addAll is skipped, the
    		// list stays empty, and the no-results message is shown below.
    		ModelsController.getMeusConteudosPoiSugestionList().clear();
    		Poi_SuggestionParser parser = new Poi_SuggestionParser(response);
    		ModelsController.getMeusConteudosPoiSugestionList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		/*CATEGORIZE ITEMS INTO SUGGESTIONS AND POINTS OF INTEREST*/
		ModelsController.getMeusConteudosSugestionList().clear();
		ModelsController.getMeusConteudosPoiList().clear();
		// Splits by bundle. Entries whose bundle is exactly "sugestoes" become Sugestao;
		// everything else, including a null bundle, becomes PontoInteresse. For example, bundles
		// "sugestoes", "poi" and "sugestoes" give two suggestions and one point of interest.
		for(int i = 0; i < ModelsController.getMeusConteudosPoiSugestionList().size();i++){
			if("sugestoes".equals(ModelsController.getMeusConteudosPoiSugestionList().get(i).getBundle())){
				Sugestao sugest = Sugestao.cast_from_poi_suggestion_to_suggestion(ModelsController.getMeusConteudosPoiSugestionList().get(i));
				ModelsController.getMeusConteudosSugestionList().add(sugest);
			}else{
				PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(ModelsController.getMeusConteudosPoiSugestionList().get(i));
				
				ModelsController.getMeusConteudosPoiList().add(poi);
			}
		}
		
        // Both inserts run asynchronously and are handed the shared lists themselves, which the
        // offline path later depends on.
        new InsertMeusConteudosOnDB(db, ModelsController.getMeusConteudosPoiSugestionList()).execute();
        new InsertMeusConteudosPoisAndSuggestionsToDB(db, ModelsController.getMeusConteudosPoiList(), ModelsController.getMeusConteudosSugestionList(), 0).execute();
		
		// A fresh adapter over the shared list; it is attached only when the list has entries.
		mAdapter = new MeusConteudosAdapter(mContext, R.layout.row_meus_conteudos, ModelsController.getMeusConteudosPoiSugestionList());
		
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			if(!ModelsController.getMeusConteudosPoiSugestionList().isEmpty()){
				noResults.setVisibility(View.GONE);
				mList.setAdapter(mAdapter);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						
						// position indexes the shared list directly, which is valid because the
						// adapter was built on that same list.
						if("sugestoes".equals(ModelsController.getMeusConteudosPoiSugestionList().get(position).getBundle())){
							
							Intent intent = new Intent(mContext, DetalheActivity.class);
							Sugestao sug = Sugestao.cast_from_poi_suggestion_to_suggestion(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							
							// The extras "position", "fromSugestionDetail" (always 2 here), "id",
							// "title", "description", "url" and "image_url" are what
							// DetalheActivity receives.
							intent.putExtra("position", position);
							intent.putExtra("fromSugestionDetail", 2);
							intent.putExtra("id", sug.getEntity_id());
							intent.putExtra("title", sug.getTs_poi_nome());
							intent.putExtra("description", sug.getTs_poi_descritivo());
							intent.putExtra("url", sug.getUrl());
							intent.putExtra("image_url", sug.getImageUrl());
							// The shared related-links list is replaced with this suggestion's
							// links before the activity starts.
							ModelsController.getRelatedLinksList().clear();
							ModelsController.getRelatedLinksList().addAll(sug.getRelatedLinks());
							
							startActivity(intent);
							
						}else{
							
							// A point of interest is rebuilt from the same shared entry, and its
							// fields go out as separate extras, with the tid list under "ttid".
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							intent.putExtra("position", position);
							intent.putExtra("id", poi.getEntity_id());
							intent.putExtra("distance", poi.getDistance());
							intent.putExtra("name", poi.getTs_poi_nome());
							intent.putExtra("description", poi.getTs_poi_descritivo());
							intent.putExtra("bundle", poi.getBundle());
							intent.putExtra("latitude", poi.getLatitude());
							intent.putExtra("longitude", poi.getLongitude());
							intent.putExtra("image_url", poi.getSs_imagem_destaque());
							intent.putExtra("telefone", poi.getTs_poi_telefone());
							intent.putExtra("website", poi.getTs_poi_website());
							intent.putExtra("email", poi.getTs_poi_email());
							intent.putExtra("morada", poi.getTs_poi_morada());
							intent.putStringArrayListExtra("ttid", poi.getTid());
							startActivity(intent);
							
						}
					}
				});
			
			}else{
				// With an empty list nothing is attached, so the view keeps whatever adapter it
				// had before.
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		} else {
			if(!ModelsController.getMeusConteudosPoiSugestionList().isEmpty()){
				noResults.setVisibility(View.GONE);
				// Tablet branch; it behaves exactly like the list branch above, but uses mGrid.
				mGrid.setAdapter(mAdapter);
				mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {

						if("sugestoes".equals(ModelsController.getMeusConteudosPoiSugestionList().get(position).getBundle())){
							
							Intent intent = new Intent(mContext, DetalheActivity.class);
							Sugestao sug = Sugestao.cast_from_poi_suggestion_to_suggestion(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							
							intent.putExtra("position", position);
							intent.putExtra("fromSugestionDetail", 2);
							intent.putExtra("id", sug.getEntity_id());
							intent.putExtra("title", sug.getTs_poi_nome());
							intent.putExtra("description", sug.getTs_poi_descritivo());
							intent.putExtra("url", sug.getUrl());
							intent.putExtra("image_url", sug.getImageUrl());
							ModelsController.getRelatedLinksList().clear();
							ModelsController.getRelatedLinksList().addAll(sug.getRelatedLinks());
							
							startActivity(intent);
							
						}else{
							
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							intent.putExtra("position", position);
							intent.putExtra("id", poi.getEntity_id());
							intent.putExtra("distance", poi.getDistance());
							intent.putExtra("name", poi.getTs_poi_nome());
							intent.putExtra("description", poi.getTs_poi_descritivo());
							intent.putExtra("bundle", poi.getBundle());
							intent.putExtra("latitude", poi.getLatitude());
							intent.putExtra("longitude", poi.getLongitude());
							intent.putExtra("image_url", poi.getSs_imagem_destaque());
							intent.putExtra("telefone", poi.getTs_poi_telefone());
							intent.putExtra("website", poi.getTs_poi_website());
							intent.putExtra("email", poi.getTs_poi_email());
							intent.putExtra("morada", poi.getTs_poi_morada());
							intent.putStringArrayListExtra("ttid", poi.getTid());
							startActivity(intent);
							
						}
					}
				});	
			}else{
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void meusConteudosRequestFailed(int requestStatusCode) {
		// Only status 0 and 401 are handled; any other failure code leaves the screen unchanged.
		if (requestStatusCode == 0 || requestStatusCode == 401) {
			
			layoutInflater = LayoutInflater.from(mContext);
    		// Inflated with no parent because the dialog takes the view through setView.
    		alertDialog = layoutInflater.inflate(R.layout.conta_expirada_alert_dialog, null, false);
    		
    		alertD = new AlertDialog.Builder(mContext).create();
    		
    		TextView title = (TextView) alertDialog.findViewById(R.id.title);
    		TextView description = (TextView) alertDialog.findViewById(R.id.description);
    		
    		Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
    		
    		RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);
    		title.setText(mContext.getResources().getString(R.string.conta_expirada));
    		// The title text is set but then hidden, so only the description shows.
    		title.setVisibility(View.GONE);
    		description.setText(mContext.getResources().getString(R.string.aceder_favoritos));

    		neutralLayout.setVisibility(View.VISIBLE);
    		neutral_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing the dialog and restarting MainActivity are both triggered by this
					// button.
					alertDialog = null;
					alertD.dismiss();
					
					Intent intent = new Intent(mContext, MainActivity.class);
		            // CLEAR_TOP brings an existing MainActivity to the top, and it receives
		            // "login" set to false.
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra("login", false);
		            startActivity(intent);
				}
			});
    		
    		//Remove the token & user from shared preferences file
            editor = settings.edit();
            // The token and user are blanked, so later loads from this fragment take the
            // empty-token path.
            editor.putString("token", "");
            editor.putString("user", "");
            
            // commit writes synchronously, so the preferences are already cleared before the
            // dialog appears.
            editor.commit();

    		alertD.setView(alertDialog);
    		// The dialog is shown only after the preferences have been cleared.
    		alertD.show();
    		
		}
	}

	/**
	 * Required by IStalkerReport; the location is not used here.
	 */
	@Override
	public void locationReceivedFromStalker(Location location) {
		
	}

	@Override
	public void nullLocationReceivedFromStalker() {
		
	}

	@Override
	public void meus_conteudosFromDBRequestSucceeded() {
		
		// Built over the refilled shared list; attaching it and the click handling follow the same
		// rules as the online success path.
		mAdapter = new MeusConteudosAdapter(mContext, R.layout.row_meus_conteudos, ModelsController.getMeusConteudosPoiSugestionList());
		
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			if(!ModelsController.getMeusConteudosPoiSugestionList().isEmpty()){
				noResults.setVisibility(View.GONE);
				mList.setAdapter(mAdapter);
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						
						if("sugestoes".equals(ModelsController.getMeusConteudosPoiSugestionList().get(position).getBundle())){
							
							Intent intent = new Intent(mContext, DetalheActivity.class);
							Sugestao sug = Sugestao.cast_from_poi_suggestion_to_suggestion(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							
							intent.putExtra("position", position);
							intent.putExtra("fromSugestionDetail", 2);
							intent.putExtra("id", sug.getEntity_id());
							intent.putExtra("title", sug.getTs_poi_nome());
							intent.putExtra("description", sug.getTs_poi_descritivo());
							intent.putExtra("url", sug.getUrl());
							intent.putExtra("image_url", sug.getImageUrl());
							ModelsController.getRelatedLinksList().clear();
							ModelsController.getRelatedLinksList().addAll(sug.getRelatedLinks());
							
							startActivity(intent);
							
						}else{
							
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							intent.putExtra("position", position);
							intent.putExtra("id", poi.getEntity_id());
							intent.putExtra("distance", poi.getDistance());
							intent.putExtra("name", poi.getTs_poi_nome());
							intent.putExtra("description", poi.getTs_poi_descritivo());
							intent.putExtra("bundle", poi.getBundle());
							intent.putExtra("latitude", poi.getLatitude());
							intent.putExtra("longitude", poi.getLongitude());
							intent.putExtra("image_url", poi.getSs_imagem_destaque());
							intent.putExtra("telefone", poi.getTs_poi_telefone());
							intent.putExtra("website", poi.getTs_poi_website());
							intent.putExtra("email", poi.getTs_poi_email());
							intent.putExtra("morada", poi.getTs_poi_morada());
							intent.putStringArrayListExtra("ttid", poi.getTid());
							startActivity(intent);
							
						}
					}
				});
			
			}else{
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		} else {
			if(!ModelsController.getMeusConteudosPoiSugestionList().isEmpty()){
				noResults.setVisibility(View.GONE);
				mGrid.setAdapter(mAdapter);
				mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {

						if("sugestoes".equals(ModelsController.getMeusConteudosPoiSugestionList().get(position).getBundle())){
							
							Intent intent = new Intent(mContext, DetalheActivity.class);
							Sugestao sug = Sugestao.cast_from_poi_suggestion_to_suggestion(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							
							intent.putExtra("position", position);
							intent.putExtra("fromSugestionDetail", 2);
							intent.putExtra("id", sug.getEntity_id());
							intent.putExtra("title", sug.getTs_poi_nome());
							intent.putExtra("description", sug.getTs_poi_descritivo());
							intent.putExtra("url", sug.getUrl());
							intent.putExtra("image_url", sug.getImageUrl());
							ModelsController.getRelatedLinksList().clear();
							ModelsController.getRelatedLinksList().addAll(sug.getRelatedLinks());
							
							startActivity(intent);
							
						}else{
							
							Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
							PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(ModelsController.getMeusConteudosPoiSugestionList().get(position));
							intent.putExtra("position", position);
							intent.putExtra("id", poi.getEntity_id());
							intent.putExtra("distance", poi.getDistance());
							intent.putExtra("name", poi.getTs_poi_nome());
							intent.putExtra("description", poi.getTs_poi_descritivo());
							intent.putExtra("bundle", poi.getBundle());
							intent.putExtra("latitude", poi.getLatitude());
							intent.putExtra("longitude", poi.getLongitude());
							intent.putExtra("image_url", poi.getSs_imagem_destaque());
							intent.putExtra("telefone", poi.getTs_poi_telefone());
							intent.putExtra("website", poi.getTs_poi_website());
							intent.putExtra("email", poi.getTs_poi_email());
							intent.putExtra("morada", poi.getTs_poi_morada());
							intent.putStringArrayListExtra("ttid", poi.getTid());
							startActivity(intent);
							
						}
					}
				});	
			}else{
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		}
		// Hides the progress bar only after the adapter, or the no-results message, is in place.
		if(progress != null){
			progress.setVisibility(View.GONE);
		}

	}

	@Override
	public void meus_conteudosFromDBRequestFailed() {}

	@Override
	public void poiToDBRequestSucceeded(String response) {}

	@Override
	public void poiToDBRequestFailed(int requestStatusCode) {}

}
