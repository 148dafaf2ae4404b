/*
 * Drives a tablet search screen with three filter spinners (categories, regions, localities), a
 * free-text box and a results grid that pages through a remote search endpoint, falling back to
 * the local database when there is no network. The filter lists load in a chain: categories first,
 * then regions, then localities. Each list is read from the shared ModelsController cache, fetched
 * over HTTP and stored in the database, or read from the database when offline. The search, order
 * and scroll handlers all build the same URL from the selected ids, the text and Stalker's current
 * location. Results arrive in sugestoesRequestSucceeded or, offline, in the two database
 * callbacks, and all handlers share the fields page, mState, ids and mPoiSugestionList.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.DetalheActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.adapters.CategoriaAdapter;
import pt.solnonix.android.visitportugal.adapters.LocalidadeAdapter;
import pt.solnonix.android.visitportugal.adapters.RegiaoAdapter;
import pt.solnonix.android.visitportugal.adapters.SearchListAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.CategoriasReceiver;
import pt.solnonix.android.visitportugal.interfaces.LocalidadeReceiver;
import pt.solnonix.android.visitportugal.interfaces.PoiWithIdsFromDB;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.interfaces.RegioesReceiver;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.Categoria;
import pt.solnonix.android.visitportugal.models.Localidade;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Regiao;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.CategoriaParser;
import pt.solnonix.android.visitportugal.parsers.LocalidadeParser;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.parsers.RegiaoParser;
import pt.solnonix.android.visitportugal.requesters.CategoriaRequester;
import pt.solnonix.android.visitportugal.requesters.InsertCategoriasOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertLocalidadesOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertMeusConteudosPoisAndSuggestionsToDB;
import pt.solnonix.android.visitportugal.requesters.InsertRegioesOnDB;
import pt.solnonix.android.visitportugal.requesters.LocalidadeRequester;
import pt.solnonix.android.visitportugal.requesters.RegiaoRequester;
import pt.solnonix.android.visitportugal.requesters.SearchRequester.getPoi_SugestionFromDB;
import pt.solnonix.android.visitportugal.requesters.SearchRequester.getPoi_SugestionWithIdsFromDB;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.http.HttpClient;

/**
 * Implements each receiver interface itself, so the requesters and database tasks started here
 * report straight back to this fragment.
 */
public class SearchTabletFragment extends Fragment implements RegioesReceiver, CategoriasReceiver,
		LocalidadeReceiver, IStalkerReport, SugestoesReceiver, PoisFromDB,
		PoiWithIdsFromDB, poiToDBReceiver {
	
	private View view;
	private Button mClearImage, mCancelar, mPesquisar, mDistanceButton, mAzButton;
	private Spinner mCategoriasSpinner, mRegioesSpinner, mLocalidadesSpinner ;
	private CategoriaAdapter mCategoriaAdapter;
	private RegiaoAdapter mRegiaoAdapter;
	private LocalidadeAdapter mLocalidadeAdapter;
	private GridView mSearchGrid;
	private EditText mSearchText;
	private LocalidadeReceiver mLocalidade_callback = this;
	private ProgressBar mProgress;
	/**
	 * 1 when created with back set to true and 0 otherwise; onResume picks the action bar icon
	 * from it.
	 */
	private int mIndex;

	/**
	 * Rebuilt around mPoiSugestionList each time results arrive, and set to null by a new search
	 * until its first page returns.
	 */
	private SearchListAdapter mAdapter;
	
	private LinearLayout mOrderContainer;
	
	/**
	 * These hold the fragment itself, like mLocalidade_callback, so the anonymous listeners, where
	 * this means the listener, can still pass the fragment as the callback.
	 */
	private SugestoesReceiver mCallback = this;
	private PoisFromDB mPoisCallback = this;
	private PoiWithIdsFromDB mPoisWidIdsCallback = this;
	private poiToDBReceiver mPoisToDBCallback = this;
	private Context mContext;
	
	// current scroll state of the results grid
	private int mScroolState;

	// current page of the results list, reset to 1 when a search starts
	private int page = 1;
	// check if we are listening to loading more (true) or not (false).

	private boolean mIsLoadingMore = false;
	/**
	 * The single list the grid adapter shows and item clicks index into; a new search or order
	 * change clears it, and each arriving page is appended to it.
	 */
	private ArrayList<Poi_Suggestion> mPoiSugestionList = new ArrayList<Poi_Suggestion>();

	/**
	 * URL of the last new search or scroll page; the order buttons build a local URL of their own
	 * and leave this field unchanged.
	 */
	private String mUrl;
	/**
	 * Created in onCreateView and closed in onStop; the spinner loaders, the cache inserts and the
	 * offline searches all use it.
	 */
	private DatabaseHelper db;

	/**
	 * ids is the comma-joined filter list, text_to_search the raw text with "0" standing for
	 * empty, and texto_a_pesquisar its URL-encoded form; the order buttons reuse ids from the last
	 * search or scroll.
	 */
	private String ids = "", text_to_search = "", texto_a_pesquisar="";

	/**
	 * In each spinner list, index 0 holds a placeholder with id or tid "0" after every rebuild, so
	 * a selected position is also the list index and position 0 means no filter.
	 */
	private ArrayList<Categoria> mCategoriasList = new ArrayList<Categoria>();
	private ArrayList<Regiao> mRegioesList = new ArrayList<Regiao>();
	private ArrayList<Localidade> mLocalidadesList = new ArrayList<Localidade>();
	// 0 --> distancia; 1 ---> A-Z 
	private int mState = 0;
	/**
	 * Shown with the no-results text whenever a search, online or offline, returns nothing.
	 */
	private TextView noResults ;
	
	/**
	 * Stores back in the fragment arguments, which Android keeps across re-creation; getBack reads
	 * it again.
	 */
	public static SearchTabletFragment newInstance(boolean back) {
        
	SearchTabletFragment fragmentDemo = new SearchTabletFragment ();
        Bundle args = new Bundle();
        args.putBoolean("back", back);
        fragmentDemo.setArguments(args);

        return fragmentDemo;
    }
	
	/**
	 * Relies on creation through newInstance; a fragment built without arguments has none to read.
	 */
	public boolean getBack() {
        return getArguments().getBoolean("back");
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needed so onCreateOptionsMenu is called, which hides the search action on this screen.
		setHasOptionsMenu(true);

		view = inflater.inflate(R.layout.activity_search_fragment, container,
				false);
		
		mContext = getActivity();
		mClearImage = (Button) view.findViewById(R.id.image_clear);
		mSearchText = (EditText) view.findViewById(R.id.search_text);
		mCategoriasSpinner = (Spinner) view
				.findViewById(R.id.categorias_spinner);
		mRegioesSpinner = (Spinner) view.findViewById(R.id.regioes_spinner);
		mLocalidadesSpinner = (Spinner) view
				.findViewById(R.id.localidades_spinner);
		mCancelar = (Button) view.findViewById(R.id.cancel_button);
		mPesquisar = (Button) view.findViewById(R.id.search_button);
		mSearchGrid = (GridView) view.findViewById(R.id.search_results_list);
		mDistanceButton = (Button) view.findViewById(R.id.distance_button);
		mAzButton = (Button) view.findViewById(R.id.az_button);
		mOrderContainer = (LinearLayout) view.findViewById(R.id.order_container);
		noResults = (TextView) view.findViewById(R.id.noResults) ;
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		
		 // Tracker to Google Analytics 
		Tracker t = ((AndroidApplication) getActivity().getApplication())
				.getTracker();
		t.setScreenName("Search");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// Each spinner stays disabled until its populate method has filled it and enabled it.
		mCategoriasSpinner.setEnabled(false);
		mRegioesSpinner.setEnabled(false);
		mLocalidadesSpinner.setEnabled(false);
		db = new DatabaseHelper(mContext);
		
		mIndex = (getBack() ? 1 : 0);	
				
		
		//Categorias Spinner
		mCategoriasList.add(new Categoria("0", mContext.getResources()
				.getString(R.string.categorias), -1));
		// The placeholder-only adapters let the spinners show a title before data arrives; the
		// populate methods later replace both the list contents and the adapters.
		mCategoriaAdapter = new CategoriaAdapter(mContext,
				R.layout.row_spinners, R.id.text_title, mCategoriasList);
		mCategoriaAdapter.setDropDownViewResource(R.layout.row_spinners);
		mCategoriasSpinner.setAdapter(mCategoriaAdapter);

		//Regiões Spinner
		mRegioesList.add(new Regiao("0", mContext.getResources().getString(
				R.string.regioes), "-1", "0.0", "0.0"));
		mRegiaoAdapter = new RegiaoAdapter(mContext, R.layout.row_spinners,
				R.id.text_title, mRegioesList);
		mRegiaoAdapter.setDropDownViewResource(R.layout.row_spinners);
		mRegioesSpinner.setAdapter(mRegiaoAdapter);

		//Localidades Spinner
		mLocalidadesList.add(new Localidade("0", mContext.getResources()
				.getString(R.string.localidades), "-1", "0.0", "0.0"));
		mLocalidadeAdapter = new LocalidadeAdapter(mContext,
				R.layout.row_spinners, R.id.text_title, mLocalidadesList);
		mLocalidadeAdapter.setDropDownViewResource(R.layout.row_spinners);
		mLocalidadesSpinner.setAdapter(mLocalidadeAdapter);

		// Distance order is highlighted first, matching the initial mState of 0.
		mDistanceButton
				.setBackgroundResource(R.color.pesquisa_button_selection);
		mAzButton.setBackgroundResource(R.color.white);

		// Offline, categories come straight from the database; online, a filled cache avoids
		// another request. Either way populateCategoriasSpinner runs next, directly or from
		// categoriasRequestSucceeded or categoriasRequestFailed, and that starts the region step.
		if (!NetworkConnection.isNetworkConnected(mContext)) {
			ModelsController.getCategoriasList().clear();
			ModelsController.getCategoriasList().addAll(db.getAllCategorias());
			populateCategoriasSpinner();
		} else {
			// Check if there are Categorias, if not make the request
			if (ModelsController.getCategoriasList().isEmpty()) {
				new CategoriaRequester(
						mContext,
						this,
						mContext.getResources().getString(R.string.urlVisit)
								+ mContext.getResources().getString(
										R.string.language)
								+ "/api-pesquisa/devolver_categorias")
						.execute();
			} else {
				populateCategoriasSpinner();
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Location updates are requested only while the screen is visible; onPause removes them
		// again.
		Stalker.getInstance().askStalkerToReportUpdates(mContext, this);
		
		// A fragment opened with back set to true shows a back icon; otherwise it shows the search
		// menu icon.
		if (mIndex == 1) 
				getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.topo_back_default) );
			else
				getActivity().getActionBar().setIcon(R.drawable.menu_pesquisa_selection);
		
		getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_search_fragment));
	}

	@Override
	public void onPause() {
		super.onPause();
		Stalker.getInstance().removeStalkerReportUpdates();
		Log.d("Search Fragment", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();

		Stalker.getInstance().removeStalkerReportUpdates();
		db.closeDB();
		Log.d("Search Fragment", "onStop");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Wires every listener once onCreateView has looked up the views they touch.
		super.onActivityCreated(savedInstanceState);
		
		// clear the search box 
		mClearImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchText.setText("");
			}
		});
		
		
		mPesquisar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// reset the results page
				page = 1;
				
				// sugestoesRequestSucceeded appends to this list, so without clearing it a new
				// search would be shown below the old results.
				mPoiSugestionList.clear();
				
				// a new search is ordered by distance, as its first page is
				mState = 0;
				// reset buttons color
				mDistanceButton.setBackgroundResource(R.color.pesquisa_button_selection);
				mAzButton.setBackgroundResource(R.color.white);
				
				// Dropping the adapter empties the grid while the request is running.
				mAdapter = null;
				mSearchGrid.setAdapter(null);
				noResults.setVisibility(View.GONE) ;
				
				// Collects ids from the shown, non-placeholder spinners in a fixed order: region
				// tid, category id, locality id. For example, region tid 7 and locality 120 give
				// "7,120", and no filter at all gives "0".
				final ArrayList<String> selectedIds = new ArrayList<String>();
				ids = "";

				// get the ids spinner to use in querrying
				if (mRegioesSpinner != null
						&& mRegioesSpinner.getSelectedItemPosition() != 0
						&& mRegioesSpinner.isShown()
						&& mRegioesList.size() > 0) 
					selectedIds.add(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid());
				
			
				if (mCategoriasSpinner != null 
						&& mCategoriasSpinner.getSelectedItemPosition() != 0
						&& mCategoriasSpinner.isShown()
						&& mCategoriasList.size() > 0) 					
					selectedIds.add(mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId());
				
				
				if (mLocalidadesSpinner != null
						&& mLocalidadesSpinner.getSelectedItemPosition() != 0
						&& mLocalidadesSpinner.isShown() 
						&& mLocalidadesList.size() > 0)
					selectedIds.add(mLocalidadesList.get(mLocalidadesSpinner.getSelectedItemPosition()).getId());

				if (!selectedIds.isEmpty()) {

					for (int s = 0; s < (selectedIds.size()); s++) {
						ids += (s == 0 ? selectedIds.get(s) : ("," + selectedIds
								.get(s)));
					}
				} else {
					ids = "0";
				} // end of selectedIds check

				// When Stalker has no location, both coordinates fall back to 0.
				final double lon = Stalker.getInstance().getCurrentLocation() != null?Stalker.getInstance()
						.getCurrentLocation().getLongitude() : 0 ;
				final double lat = Stalker.getInstance().getCurrentLocation() != null?Stalker.getInstance()
						.getCurrentLocation().getLatitude() : 0 ;

				// An empty box is sent as "0". Encoding turns spaces into %20, so "old town"
				// becomes "old%20town".
				text_to_search = mSearchText.getText().toString()
						.equals("") ? "0" : mSearchText.getText().toString();

				try {
					texto_a_pesquisar = URLEncoder.encode(
							text_to_search, "UTF-8").replace("+", "%20").replace("+", "%20");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Path segments in order are ids, 0, encoded text, longitude, latitude, 999999,
				// the page (1 for a new search), 0 and the order key. For ids "7,120", text "0"
				// and location -8.6/41.1, the URL ends in
				// /pois/7,120/0/0/-8.6/41.1/999999/1/0/dist.
				mUrl = mContext.getResources().getString(R.string.urlVisit);
				mUrl += mContext.getResources().getString(R.string.language);
				mUrl += "/api-pesquisa/pois/";
				mUrl += ids;
				mUrl += "/0";
				mUrl += "/" + texto_a_pesquisar;
				// The selected category decides which coordinates go in; "578" is matched against
				// the category id, not the position.
				if (mCategoriasSpinner != null
						&& !mCategoriasList.isEmpty()) {
					final Categoria myCat = mCategoriasList
							.get(mCategoriasSpinner
									.getSelectedItemPosition());
					if ("578".equals(myCat.getId())) {

						// category 578 is searched with coordinates 0/0
						mUrl += "/" + 0;
						mUrl += "/" + 0;

					} else {
						mUrl += "/" + lon;
						mUrl += "/" + lat;
					}
				} else {
					mUrl += "/" + lon;
					mUrl += "/" + lat;
				}
				mUrl += "/999999";
				mUrl += "/1";
				mUrl += "/0";
				mUrl += "/dist";
			

				// aux_ids holds the same ids split apart, for the offline query that takes several
				// ids.
				ArrayList<String> aux_ids = new ArrayList<String>();
				String[] aux = ids.split(",");
				for (String s : aux) {
					aux_ids.add(s);
				}

				// Online results come back through sugestoesRequestSucceeded. Offline, a single
				// id, including the "0" meaning no filter, uses the plain database query, and
				// several ids use the ids query; both report to the database callbacks, which hide
				// the progress bar shown here.
				if (HttpClient.isNetworkAvailable(mContext)) {
					 
					new SugestaoRequester(mContext, mCallback, mUrl)
							.execute();
				} else {
					mProgress.setVisibility(View.VISIBLE);
					if (ids.split(",").length == 1) {
						new getPoi_SugestionFromDB(db, mPoisCallback, ids,
								text_to_search).execute();
					} else {
						new getPoi_SugestionWithIdsFromDB(db,
								mPoisWidIdsCallback, aux_ids, text_to_search).execute();
					}

				} // end of internet connection check


			}
		});

		// Resets the form to the placeholders and hides the results and order buttons. When the
		// region changes, setting its selection back to 0 also fires the region listener, which
		// rebuilds the locality spinner.
		mCancelar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchText.setText("");
				if (mCategoriasSpinner != null)
					mCategoriasSpinner.setSelection(0);
				if (mRegioesSpinner != null)
					mRegioesSpinner.setSelection(0);
				if (mLocalidadesSpinner != null)
					mLocalidadesSpinner.setSelection(0);
				if(mSearchGrid != null) mSearchGrid.setAdapter(null) ;
				mPoiSugestionList.clear();
				mOrderContainer.setVisibility(View.INVISIBLE);
				noResults.setVisibility(View.GONE) ;
				

			}
		});
		
		mRegioesSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Offline, the locality list is rebuilt from the cached localities, which
						// populateRegioesSpinner read from the database. Region tid "0", the
						// placeholder, takes every cached locality. Any other region takes only
						// those whose parent equals that tid.
						if (!NetworkConnection.isNetworkConnected(mContext)) {
							mLocalidadesList.clear();
							mLocalidadesList.add(0, new Localidade("0", mContext
									.getResources().getString(
											R.string.localidades), "-1", "0.0",
									"0.0"));
							if (("0").equals(mRegioesList.get(
									mRegioesSpinner.getSelectedItemPosition())
									.getTid()))
								mLocalidadesList.addAll(ModelsController
										.getLocalidadesList());
							else {
								for (int i = 0; i < ModelsController
										.getLocalidadesList().size(); i++)
									if (ModelsController.getLocalidadesList()
											.get(i)
											.getParent()
											.equals(mRegioesList
													.get(mRegioesSpinner
															.getSelectedItemPosition())
													.getTid()))
										mLocalidadesList.add(ModelsController
												.getLocalidadesList().get(i));
							}
							mLocalidadeAdapter = new LocalidadeAdapter(mContext,
									R.layout.row_spinners, R.id.text_title,
									mLocalidadesList);
							mLocalidadeAdapter
									.setDropDownViewResource(R.layout.row_spinners);
							mLocalidadesSpinner.setAdapter(mLocalidadeAdapter);
						} else {
							// Online, localities are fetched once and cached in ModelsController,
							// and later selections only refilter the cache. This listener also
							// fires for the initial selection once populateRegioesSpinner sets its
							// adapter, and that is how localities first load online.
							if (ModelsController.getLocalidadesList().isEmpty())
								new LocalidadeRequester(
										mContext,
										mLocalidade_callback,
										mContext.getResources().getString(
												R.string.urlVisit)
												+ mContext.getResources().getString(
														R.string.language)
												+ "/api-pesquisa/devolver_localidades")
										.execute();
							else
								populateLocalidadesSpinner();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		
		// Re-runs the last query in A-Z order from page 1. It reuses ids from the last search or
		// scroll rather than reading the spinners, and setting mState to 1 makes later scroll
		// pages ask for "alf" as well.
		mAzButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				mPoiSugestionList.clear() ;
				// setting the order by ... 0 --> distancia; 1 ---> az
				mState = 1;
				// reset the results page
				page = 1;

				if (HttpClient.isNetworkAvailable(mContext)) {

					final double lon = Stalker.getInstance().getCurrentLocation() != null?Stalker.getInstance()
							.getCurrentLocation().getLongitude() : 0 ;
					final double lat = Stalker.getInstance().getCurrentLocation() != null?Stalker.getInstance()
							.getCurrentLocation().getLatitude() : 0 ;

					text_to_search = mSearchText.getText().toString()
							.equals("") ? "0" : mSearchText.getText().toString() ;


					try {
						texto_a_pesquisar = URLEncoder.encode(
								text_to_search, "UTF-8").replace("+", "%20").replace("+", "%20");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// This local mUrl shadows the field, so the field keeps the URL of the last
					// search or scroll page.
					String mUrl = mContext.getResources().getString(R.string.urlVisit);
					mUrl += mContext.getResources().getString(R.string.language);
					mUrl += "/api-pesquisa/pois/";
					mUrl += ids;
					mUrl += "/0";
					mUrl += "/" + texto_a_pesquisar;

					final Categoria myCat = mCategoriasList
							.get(mCategoriasSpinner
									.getSelectedItemPosition());
					if ("578".equals(myCat.getId())) {

						// category 578 is searched with coordinates 0/0
						mUrl += "/" + 0;
						mUrl += "/" + 0;
							
						
					} else {
						mUrl += "/" + lon;
						mUrl += "/" + lat;
					}
					mUrl += "/999999";
					mUrl += "/1";
					mUrl += "/0";
					mUrl += "/alf";
					
					Log.d("XXXXXXXXXXXXXX", "mUrl az ------> "+mUrl);
					
					new SugestaoRequester(mContext, mCallback, mUrl)
							.execute();
				} else {
					mProgress.setVisibility(View.VISIBLE);
					ArrayList<String> aux_ids = new ArrayList<String>();
					String[] aux = ids.split(",");
					for (String s : aux) {
						aux_ids.add(s);
					}
					// The trailing 1 matches the mState coding for A-Z order; the distance handler
					// passes 0.
					if (ids.split(",").length == 1) {
						new getPoi_SugestionFromDB(db, mPoisCallback, ids,
								text_to_search, 1).execute();
					} else {
						new getPoi_SugestionWithIdsFromDB(db,
								mPoisWidIdsCallback, aux_ids, text_to_search, 1).execute();
					}
					// The offline query completes asynchronously, so this re-attaches the adapter
					// over the list just cleared. The grid is filled again by
					// poisFromDBRequestSucceeded or poisWithIdsFromDBRequestSucceeded.
					mSearchGrid.setAdapter(mAdapter);
				}
				mDistanceButton.setBackgroundResource(R.color.white);
				mAzButton.setBackgroundResource(R.color.pesquisa_button_selection);

			}

		});

		// Mirror of the A-Z handler with mState 0, the "dist" key and 0 for the offline order,
		// reusing ids in the same way.
		mDistanceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mPoiSugestionList.clear() ;
				// setting the order by ... 0 --> distancia; 1 ---> az
				mState = 0;
				// reset the results page
				page = 1;

				if (HttpClient.isNetworkAvailable(mContext)) {

					final double lon = Stalker.getInstance().getCurrentLocation() != null?Stalker.getInstance()
							.getCurrentLocation().getLongitude() : 0 ;
					final double lat = Stalker.getInstance().getCurrentLocation() != null?Stalker.getInstance()
							.getCurrentLocation().getLatitude() : 0 ;

					text_to_search = mSearchText.getText().toString()
							.equals("") ? "0" : mSearchText.getText().toString();

					try {
						texto_a_pesquisar = URLEncoder.encode(
								text_to_search, "UTF-8").replace("+", "%20").replace("+", "%20");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String mUrl = mContext.getResources().getString(R.string.urlVisit);
					mUrl += mContext.getResources().getString(R.string.language);
					mUrl += "/api-pesquisa/pois/";
					mUrl += ids;
					mUrl += "/0";
					mUrl += "/" + texto_a_pesquisar;

					final Categoria myCat = mCategoriasList
							.get(mCategoriasSpinner
									.getSelectedItemPosition());
					if ("578".equals(myCat.getId())) {

						// category 578 is searched with coordinates 0/0
						mUrl += "/" + 0;
						mUrl += "/" + 0;
							
						
					} else {
						mUrl += "/" + lon;
						mUrl += "/" + lat;
					}
					mUrl += "/999999";
					mUrl += "/1";
					mUrl += "/0";
					mUrl += "/dist";
				
					Log.d("XXXXXXXXXXXXXX", "mUrl distance ------> "+mUrl);
					
					new SugestaoRequester(mContext, mCallback, mUrl)
							.execute();
					
					
				} else {
					mProgress.setVisibility(View.VISIBLE);
					ArrayList<String> aux_ids = new ArrayList<String>();
					String[] aux = ids.split(",");
					for (String s : aux) {
						aux_ids.add(s);
					}
					if (ids.split(",").length == 1) {
						new getPoi_SugestionFromDB(db, mPoisCallback, ids,
								text_to_search, 0).execute();
					} else {
						new getPoi_SugestionWithIdsFromDB(db,
								mPoisWidIdsCallback, aux_ids, text_to_search, 0).execute();
					}

					Log.e("##########", ids);
					
					mSearchGrid.setAdapter(mAdapter);
					
				}
				
				
				mDistanceButton
						.setBackgroundResource(R.color.pesquisa_button_selection);
				mAzButton.setBackgroundResource(R.color.white);

			}
		});

		mSearchGrid.setClickable(true);
		// Chooses the detail screen from the item's bundle: "sugestoes" items open
		// DetalheActivity, and anything else opens PertoMimDetailActivity with distance,
		// coordinates and contact fields. The position indexes mPoiSugestionList, the same list
		// the adapter shows, so both stay aligned.
		mSearchGrid.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				Intent intent = new Intent();
				if ("sugestoes".equals(mPoiSugestionList.get(position)
						.getBundle())) {
					intent = new Intent(mContext, DetalheActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("id", mPoiSugestionList.get(position)
							.getEntity_id());
					
					intent.putExtra("title", mPoiSugestionList.get(position)
							.getTs_poi_nome());
					intent.putExtra("description", mPoiSugestionList.get(
							position).getTs_poi_descritivo());
					intent.putExtra("url", mPoiSugestionList.get(position)
							.getUrl());
					intent.putExtra("image_url", mPoiSugestionList.get(position)
							.getSs_imagem_destaque());
					intent.putExtra("fromSugestionDetail", 2);
					// Related links travel through the shared ModelsController list rather than
					// the intent, so that list is replaced just before the activity starts.
					ModelsController.getRelatedLinksList().clear();
					ModelsController.getRelatedLinksList().addAll(
							mPoiSugestionList.get(position).getRelated_links());

				} else {
					// if the key to decide which type of objet to instantiate is not "sugestoes"
					// navigate to the poiDetail with distance props (poi has
					// distance, sugests no).
					intent = new Intent(mContext, PertoMimDetailActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("id", mPoiSugestionList.get(position)
							.getEntity_id());
					intent.putExtra("distance", mPoiSugestionList.get(position)
							.getDistance());
					intent.putExtra("name", mPoiSugestionList.get(position)
							.getTs_poi_nome());
					intent.putExtra("description", mPoiSugestionList.get(
							position).getTs_poi_descritivo());
					intent.putExtra("bundle", mPoiSugestionList.get(position)
							.getBundle());
					intent.putExtra("latitude", mPoiSugestionList.get(position)
							.getLatitude());
					intent.putExtra("longitude", mPoiSugestionList
							.get(position).getLongitude());

					intent.putExtra("image_url", mPoiSugestionList.get(position)
							.getSs_imagem_destaque());
					intent.putExtra("telefone", mPoiSugestionList
							.get(position).getTs_poi_telefone());
					intent.putExtra("website", mPoiSugestionList.get(position)
							.getTs_poi_website());
					intent.putExtra("email", mPoiSugestionList.get(position)
							.getTs_poi_email());
					intent.putExtra("morada", mPoiSugestionList.get(position)
							.getTs_poi_morada());
					intent.putExtra("imagens", mPoiSugestionList.get(position)
							.getImagens());

				}

				startActivity(intent);

			}
		});

		// Set an OnScrollListener on the endless list to determine whether we
		// should load the next page of search results.
		mSearchGrid.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				mScroolState = scrollState;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// if we have moved to the end of the view port and the
				// scroll state is not zero (0).
				// then increment the next page number and load more

				boolean loadMore = false;

				// This is true once the last item is in view. For example, with 100 items, first
				// visible item 88 and 12 visible items, 88 + 12 >= 100.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount)
					loadMore = true;
				else
					loadMore = false;

				// Three guards apply: no page is already in flight, the user is actually scrolling
				// (onScroll also fires on layout with state 0), and the grid holds a whole number
				// of 100-item pages. With 200 items the page goes from 2 to 3; with 173, the last
				// page was short and nothing more is requested. mIsLoadingMore is cleared again by
				// sugestoesRequestSucceeded or sugestoesRequestFailed.
				if (!mIsLoadingMore && loadMore && mScroolState != 0
						&& mSearchGrid.getCount() % 100 == 0) {
					mIsLoadingMore = true;

					// Load more items from the server

					page += 1 ;

					// Rebuilds ids from the spinners exactly as the search handler does, so the
					// field is overwritten before the URL is built.
					final ArrayList<String> selectedIds = new ArrayList<String>();
					ids = "";

					
					// get the ids spinner to use in querrying
					if (mRegioesSpinner != null
							&& mRegioesSpinner.getSelectedItemPosition() != 0
							&& mRegioesSpinner.isShown()
							&& mRegioesList.size() > 0) 
						selectedIds.add(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid());
					
				
					if (mCategoriasSpinner != null 
							&& mCategoriasSpinner.getSelectedItemPosition() != 0
							&& mCategoriasSpinner.isShown()
							&& mCategoriasList.size() > 0) 					
						selectedIds.add(mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId());
					
					
					if (mLocalidadesSpinner != null
							&& mLocalidadesSpinner.getSelectedItemPosition() != 0
							&& mLocalidadesSpinner.isShown() 
							&& mLocalidadesList.size() > 0)
						selectedIds.add(mLocalidadesList.get(mLocalidadesSpinner.getSelectedItemPosition()).getId());


					
					if (!selectedIds.isEmpty()) {
						for (int s = 0; s < (selectedIds.size()); s++) {
							ids += (s == 0 ? selectedIds.get(s)
									: ("," + selectedIds.get(s)));
						}
					} else {
						ids = "0";
					} // end of selectedIds check
					
					final double lon = Stalker.getInstance()
							.getCurrentLocation() != null ? Stalker
							.getInstance().getCurrentLocation().getLongitude()
							: 0;
					final double lat = Stalker.getInstance()
							.getCurrentLocation() != null ? Stalker
							.getInstance().getCurrentLocation().getLatitude()
							: 0;

					text_to_search = mSearchText.getText().toString()
							.equals("") ? "0" : mSearchText.getText()
							.toString();


					try {
						texto_a_pesquisar = URLEncoder.encode(text_to_search,
								"UTF-8").replace("+", "%20").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mUrl = mContext.getResources().getString(R.string.urlVisit);
					mUrl += mContext.getResources().getString(R.string.language);
					mUrl += "/api-pesquisa/pois/";
					mUrl += ids;
					mUrl += "/0";
					mUrl += "/" + texto_a_pesquisar;

					final Categoria myCat = mCategoriasList.get(
							mCategoriasSpinner.getSelectedItemPosition());
					if ("578".equals(myCat.getId())) {

						// category 578 is searched with coordinates 0/0
						mUrl += "/" + 0;
						mUrl += "/" + 0;
						
					} else {
						mUrl += "/" + lon;
						mUrl += "/" + lat;
					}
					mUrl += "/999999";
					// Unlike in the other handlers, this segment carries the incremented page, and
					// the order key follows mState.
					mUrl += "/" + page;
					mUrl += "/0";
					mUrl += "/" + ((mState == 0) ? "dist" : "alf");

					new SugestaoRequester(mContext, mCallback, mUrl)
							.execute();

				}
			}
		});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		MenuItem menuItem = menu.findItem(R.id.action_search);
		menuItem.setVisible(false);
	}

	/**
	 * Rebuilds the category spinner from the ModelsController cache behind a placeholder and
	 * enables it, then starts the region step. Regions come from the database offline and from the
	 * cache when it is filled; otherwise they are requested, and the callback calls
	 * populateRegioesSpinner.
	 */
	public void populateCategoriasSpinner() {
		mCategoriasList.clear();
		mCategoriasList.add(0, new Categoria("0", mContext.getResources()
				.getString(R.string.categorias), -1));

		mCategoriasList.addAll(ModelsController.getCategoriasList());

		mCategoriaAdapter = new CategoriaAdapter(mContext,
				R.layout.row_spinners, R.id.text_title, mCategoriasList);
		mCategoriaAdapter.setDropDownViewResource(R.layout.row_spinners);
		mCategoriasSpinner.setAdapter(mCategoriaAdapter);
		mCategoriasSpinner.setEnabled(true);
		
		if (!NetworkConnection.isNetworkConnected(mContext)) {
			ModelsController.getRegioesList().clear();
			ModelsController.getRegioesList().addAll(db.getAllRegioes());
			populateRegioesSpinner();
		} else {
		// Now that the categorias has been aquired and population complete
		// retrieve the regions.
		if (ModelsController.getRegioesList().isEmpty()) {
			new RegiaoRequester(
					mContext,
					this,
					mContext.getResources().getString(R.string.urlVisit)
							+ mContext.getResources().getString(
									R.string.language)
							+ "/api-pesquisa/devolver_regioes").execute();
		} else {
			populateRegioesSpinner();
		}
	  }
	}

	/**
	 * Same pattern for regions. Only the offline branch loads localities here, from
	 * db.getLocalitiesFromRegion("0"); online, the region spinner's selection listener loads them.
	 */
	public void populateRegioesSpinner() {
		mRegioesList.clear();
		mRegioesList.add(0, new Regiao("0", mContext.getResources().getString(
				R.string.regioes), "-1", "0.0", "0.0"));

		mRegioesList.addAll(ModelsController.getRegioesList());

		// populate Regiões Spinner list
		mRegiaoAdapter = new RegiaoAdapter(mContext, R.layout.row_spinners,
				R.id.text_title, mRegioesList);
		mRegiaoAdapter.setDropDownViewResource(R.layout.row_spinners);
		mRegioesSpinner.setAdapter(mRegiaoAdapter);
		mRegioesSpinner.setEnabled(true);
		if (!NetworkConnection.isNetworkConnected(mContext)) {
			ModelsController.getLocalidadesList().clear();
			ModelsController.getLocalidadesList().addAll(db.getLocalitiesFromRegion("0"));
			populateLocalidadesSpinner();
			if (ModelsController.getLocalidadesList().isEmpty())
				new LocalidadeRequester(
						mContext,
						mLocalidade_callback,
						mContext.getResources().getString(
								R.string.urlVisit)
								+ mContext.getResources().getString(
										R.string.language)
										+ "/devolver_localidades")
				.execute();
		else
			populateLocalidadesSpinner();
		}
	}

	/**
	 * Filters the cached localities by the selected region: tid "0" takes all of them, and any
	 * other tid takes only those whose parent equals it, so region tid "7" lists only localities
	 * with parent "7". It reads mRegioesList at the spinner's position, so regions must already be
	 * populated.
	 */
	public void populateLocalidadesSpinner() {
		mLocalidadesList.clear();
		mLocalidadesList.add(0, new Localidade("0", mContext.getResources()
				.getString(R.string.localidades), "-1", "0.0", "0.0"));

		// Echek if the current regiao has any association to the localidade.

		if ("0".equals(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid()))
			mLocalidadesList.addAll(ModelsController.getLocalidadesList());
		else
			for (int i = 0; i < ModelsController.getLocalidadesList().size(); i++)
				if (ModelsController.getLocalidadesList().get(i).getParent()
						.equals(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid()))
					mLocalidadesList.add(ModelsController.getLocalidadesList().get(i));

		mLocalidadeAdapter = new LocalidadeAdapter(mContext,
				R.layout.row_spinners, R.id.text_title, mLocalidadesList);
		mLocalidadeAdapter.setDropDownViewResource(R.layout.row_spinners);
		mLocalidadesSpinner.setAdapter(mLocalidadeAdapter);
		mLocalidadesSpinner.setEnabled(true);
	}

	/**
	 * Replaces the database table and the cache with the parsed response, stores the cache
	 * asynchronously, then continues the chain. The cache is cleared before parsing, so if parsing
	 * throws, the spinner is rebuilt from whatever items were added, possibly only the
	 * placeholder.
	 */
	@Override
	public void categoriasRequestSucceeded(String response) {
		try {
			db.deleteAllCategoria();
			ModelsController.getCategoriasList().clear();
			CategoriaParser parser = new CategoriaParser(response);
			ModelsController.getCategoriasList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new InsertCategoriasOnDB(db, ModelsController.getCategoriasList())
				.execute();
		populateCategoriasSpinner();
	}

	/**
	 * Same replace, store and populate sequence as for categories, applied to regions.
	 */
	@Override
	public void regioesRequestSucceeded(String response) {
		try {
			db.deleteAllRegioes();
			ModelsController.getRegioesList().clear();
			RegiaoParser parser = new RegiaoParser(response);
			ModelsController.getRegioesList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new InsertRegioesOnDB(db, ModelsController.getRegioesList()).execute();
		populateRegioesSpinner();
	}

	/**
	 * Same replace, store and populate sequence, applied to localities; the populate step then
	 * filters them by the selected region.
	 */
	@Override
	public void localidadeRequestSucceeded(String response) {
		try {
			db.deleteAllLocalidades();
			ModelsController.getLocalidadesList().clear();
			LocalidadeParser parser = new LocalidadeParser(response);
			ModelsController.getLocalidadesList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new InsertLocalidadesOnDB(db, ModelsController.getLocalidadesList())
				.execute();
		populateLocalidadesSpinner();
	}

	/**
	 * A failed request still populates from whatever the cache holds, so the chain goes on to the
	 * next spinner.
	 */
	@Override
	public void regioesRequestFailed(int requestStatusCode) {
		populateRegioesSpinner();
	}

	@Override
	public void categoriasRequestFailed(int requestStatusCode) {
		populateCategoriasSpinner();
	}

	@Override
	public void localidadeRequestFailed(int requestStatusCode) {
		populateLocalidadesSpinner();
	}

	/**
	 * Left empty because the handlers read Stalker's current location when they build a URL.
	 */
	@Override
	public void locationReceivedFromStalker(Location lastLocation) {
		
	}


	/**
	 * Shown when Stalker has no location; searches then send 0 for both coordinates.
	 */
	@Override
	public void nullLocationReceivedFromStalker() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.nullLocation), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Appends the parsed page to mPoiSugestionList, so paging accumulates, and rebuilds the
	 * adapter over the whole list. Clearing mIsLoadingMore first lets the next scroll request
	 * another page.
	 */
	@Override
	public void sugestoesRequestSucceeded(String response) {
		mIsLoadingMore = false;

		try {
			final Poi_SuggestionParser parser = new Poi_SuggestionParser(
					response);

			mPoiSugestionList.addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// Check if any sugestions where returned
		if (mPoiSugestionList.isEmpty()) {
			mOrderContainer.setVisibility(View.INVISIBLE);
			mSearchGrid.setVisibility(View.GONE);
			noResults.setText(mContext.getResources().getString(R.string.noResults)) ;
			noResults.setVisibility(View.VISIBLE) ;
		}

		else {
			
			// The grid is made visible again because an earlier empty result hid it.
			mOrderContainer.setVisibility(View.VISIBLE);

			mAdapter = new SearchListAdapter(mContext,
					R.layout.row_search_list, mPoiSugestionList);
			mSearchGrid.setVisibility(View.VISIBLE);
			mSearchGrid.setAdapter(mAdapter);
			
			noResults.setVisibility(View.GONE) ;
			
			// Store the pois and suggestions and caching of the data 
			ModelsController.getMeusConteudosSugestionList().clear() ;
			ModelsController.getMeusConteudosPoiList().clear() ;
			for (int i = 0 ; i < mPoiSugestionList.size() ; i ++){
				if ("sugestoes".equals(mPoiSugestionList.get(i).getBundle())){
					Sugestao sugest = Sugestao.cast_from_poi_suggestion_to_suggestion(mPoiSugestionList.get(i)) ;
					ModelsController.getMeusConteudosSugestionList().add(sugest) ;
				}
				else{
					PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(mPoiSugestionList.get(i)) ;
					ModelsController.getMeusConteudosPoiList().add(poi) ;
				}
			}
			// save data on database
			new InsertMeusConteudosPoisAndSuggestionsToDB(
					db, 
					ModelsController.getMeusConteudosPoiList(), 
					ModelsController.getMeusConteudosSugestionList(), 
					0).execute();		
			

			// After a later page, the grid jumps to the first new item; with 200 items on page 2,
			// that is position 100.
			if (page > 1)
				// position of last element in the window before we reset
				// the adapter to fit the data size
				
				mSearchGrid.setSelection(mAdapter.getCount() - 100);

			mSearchGrid.setScrollingCacheEnabled(true);

		}

	}
	
	
	/**
	 * This shows the no-results view. A page that failed to load is asked for again on the next
	 * scroll; the progress bar is not changed here.
	 */
	@Override
	public void sugestoesRequestFailed(int requestStatusCode) {
		if (mIsLoadingMore)
			page -= 1;
		mIsLoadingMore = false;
		noResults.setVisibility(View.VISIBLE);
				
		
	}

	/**
	 * Runs when getPoi_SugestionWithIdsFromDB finishes. Unlike the online path, an empty result
	 * shows the text but does not hide the grid.
	 */
	@Override
	public void poisWithIdsFromDBRequestSucceeded() {
		mProgress.setVisibility(View.GONE);
		// The offline queries leave their results in ModelsController.getSearchPoiSugestionList().
		// They are copied to mPoiSugestionList, which the adapter shows and item clicks read.
		if (ModelsController.getSearchPoiSugestionList().isEmpty()){
			noResults.setText(mContext.getResources().getString(R.string.noResults)) ;
			noResults.setVisibility(View.VISIBLE) ;
		}
		else{
			mPoiSugestionList.addAll(ModelsController.getSearchPoiSugestionList());
			mAdapter = new SearchListAdapter(mContext,
					R.layout.row_search_list, mPoiSugestionList);
			mSearchGrid.setAdapter(mAdapter);
			noResults.setVisibility(View.GONE) ;
			mOrderContainer.setVisibility(View.VISIBLE);
			
		}
		
	}

	/**
	 * Only hides the progress bar; the grid keeps whatever it was showing.
	 */
	@Override
	public void poisWithIdsFromDBRequestFailed() {
		mProgress.setVisibility(View.GONE);
		
		
	}

	/**
	 * Same handling for the single-id query started through getPoi_SugestionFromDB.
	 */
	@Override
	public void poisFromDBRequestSucceeded() {
		mProgress.setVisibility(View.GONE);
		if (ModelsController.getSearchPoiSugestionList().isEmpty()){
			noResults.setText(mContext.getResources().getString(R.string.noResults)) ;
			noResults.setVisibility(View.VISIBLE) ;
		}
		else{
			mPoiSugestionList.addAll(ModelsController.getSearchPoiSugestionList());
			mAdapter = new SearchListAdapter(mContext,
					R.layout.row_search_list, mPoiSugestionList);
			mSearchGrid.setAdapter(mAdapter);
			noResults.setVisibility(View.GONE) ;
			mOrderContainer.setVisibility(View.VISIBLE);
			
		}
		
	}

	/**
	 * Only hides the progress bar shown when the offline query started.
	 */
	@Override
	public void poisFromDBRequestFailed() {
	mProgress.setVisibility(View.GONE);
	}

	/**
	 * Left empty: this screen does not react to POI inserts, whether they succeed or fail.
	 */
	@Override
	public void poiToDBRequestSucceeded(String response) {
		
	}

	@Override
	public void poiToDBRequestFailed(int requestStatusCode) {
		
	}

}
