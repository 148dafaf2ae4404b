/*
 * Lets the user download the offline bundle for a chosen region and category, refresh every bundle
 * downloaded before, and fetch the user's saved trip-planner content. Each action runs as a chain.
 * A requester fetches JSON, and a callback on this fragment parses it and asks for confirmation.
 * An AsyncTask then saves the zip to external storage and another extracts it, after which a POI
 * requester and a database insert task call back here to start the matching media download and
 * extraction. The pairs already downloaded are kept in the "preffs" preferences under
 * downloadedBundles as semicolon-separated "categoria,regiao" entries; these control whether the
 * update controls are visible and which bundles the update run walks. The update run handles the
 * stored bundles one after another, with contador_de_pedidos as the shared index into
 * mBundlesUpdateList and row_urls.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.CategoriaAdapter;
import pt.solnonix.android.visitportugal.adapters.RegiaoAdapter;
import pt.solnonix.android.visitportugal.classes.UnzipFile;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.BaseRequesterReceiver;
import pt.solnonix.android.visitportugal.interfaces.CategoriasReceiver;
import pt.solnonix.android.visitportugal.interfaces.LocalidadeReceiver;
import pt.solnonix.android.visitportugal.interfaces.MeusConteudosReceiver;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.interfaces.RegioesReceiver;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiDetailReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiDetailUpdateReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBUpdateReceiver;
import pt.solnonix.android.visitportugal.models.Bundles;
import pt.solnonix.android.visitportugal.models.Categoria;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Regiao;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.BundleParser;
import pt.solnonix.android.visitportugal.parsers.CategoriaParser;
import pt.solnonix.android.visitportugal.parsers.LocalidadeParser;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.parsers.RegiaoParser;
import pt.solnonix.android.visitportugal.requesters.BaseRequester;
import pt.solnonix.android.visitportugal.requesters.CategoriaRequester;
import pt.solnonix.android.visitportugal.requesters.InsertBundleUpdateRequester;
import pt.solnonix.android.visitportugal.requesters.InsertCategoriasOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertLocalidadesOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertMeusConteudosOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertMeusConteudosPoisAndSuggestionsToDB;
import pt.solnonix.android.visitportugal.requesters.InsertRegioesOnDB;
import pt.solnonix.android.visitportugal.requesters.LocalidadeRequester;
import pt.solnonix.android.visitportugal.requesters.MeusConteudosRequester;
import pt.solnonix.android.visitportugal.requesters.OfflineRequester.InsertBundlePoisAndSuggestionsOnDB;
import pt.solnonix.android.visitportugal.requesters.PoiDetailBundleRequester;
import pt.solnonix.android.visitportugal.requesters.PoiDetailUpdateBundleRequester;
import pt.solnonix.android.visitportugal.requesters.RegiaoRequester;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.http.HttpClient;

public class OfflineFragment  extends Fragment implements RegioesReceiver, CategoriasReceiver , LocalidadeReceiver , SugestoesReceiver , poiDetailReceiver , PoisFromDB , poiToDBReceiver , MeusConteudosReceiver , BaseRequesterReceiver , poiDetailUpdateReceiver , poiToDBUpdateReceiver {

	/**
	 * Maximum set on the media extraction progress bar, matching the 0 to 100 percentages that the
	 * unzip loops publish.
	 */
	public final int MAX_PERCENT = 100;
	private Spinner mCategoriasSpinner;
	private Spinner mRegioesSpinner;
	private ArrayList<Categoria> mCategoriasList;
	private ArrayList<Regiao> mRegioesList;
	private CategoriaAdapter mCategoriaAdapter;
	private Button mActualizarConteudos;
	private Button mDisponibilizarOffline;
	private Button mDownloadConteudos;
	private RegiaoAdapter mRegiaoAdapter;
	/**
	 * Each callback field is this fragment typed as one receiver interface, so the inner
	 * AsyncTasks and anonymous listeners can pass the right type to each requester.
	 */
	private MeusConteudosReceiver mMeusConteudosCallback = this;
	private SugestoesReceiver mSugestoesCallback = this;
	private poiToDBReceiver mPoisToDBCallback = this;
	private poiToDBReceiver mBundleCallback = this;
	private poiToDBUpdateReceiver mBundleUpdateCallback = this;
	private poiDetailReceiver mPoiCallback = this;
	private poiDetailUpdateReceiver mPoiUpdateCallback = this;
	private BaseRequesterReceiver mBaseRequester = this;
	/**
	 * The host activity, taken in onCreateView; every dialog, toast and resource lookup below goes
	 * through it.
	 */
	private Context mContext;
	/**
	 * Shared by all download and extraction tasks: each task's onPreExecute puts a new dialog in
	 * this field, and its onPostExecute dismisses whatever the field holds at that moment.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Session token read from preferences in onCreateView and appended to the saved-content URL;
	 * it is empty when none is stored.
	 */
	private String token;
	/**
	 * Bundle from the latest bundle response; sugestoesRequestSucceeded and baseRequestSucceeded
	 * both overwrite it, and poiToDBRequestSucceeded reads its media URL.
	 */
	private Bundles mBundle = null;
	private SharedPreferences settings;
	private DatabaseHelper db;
	private SharedPreferences.Editor editor;
	private LinearLayout actualizar_container;
	private RelativeLayout searchLayout;
	/**
	 * Sum of bundle and media sizes over all update responses; it is reset on each update click
	 * and shown in the update confirmation dialog.
	 */
	private double totalBundlesSize = 0.0d;
	/**
	 * Set by the Cancel button of the single-bundle download dialog and polled by both bundle
	 * download loops; every button click resets it to false.
	 */
	private boolean mSettaskcanceled;
	/**
	 * Media counterpart of mSettaskcanceled, set by the Cancel button of the media download dialog
	 * and polled by both media download loops.
	 */
	private boolean mSettaskMediacanceled;
	private LayoutInflater layoutInflater;
	private View alertDialog;
	private View view;
	private AlertDialog alertD;
	/**
	 * How many bundles the current run handles: 1 for a single download, or the number of stored
	 * pairs for an update.
	 */
	private int number_of_downloaded_bundles;
	/**
	 * Update responses in arrival order; index contador_de_pedidos picks the media URL of the
	 * bundle being processed.
	 */
	private ArrayList<Bundles> mBundlesUpdateList;
	/**
	 * Response counter for the update run; it starts at 1, so every expected response has arrived
	 * once i - 1 equals number_of_downloaded_bundles.
	 */
	private int i;
	/**
	 * Bundle file URLs added in the same call and order as mBundlesUpdateList, used to start each
	 * following bundle of the update run.
	 */
	private ArrayList<String> row_urls;
	/**
	 * Scratch list reused by both POI-detail callbacks and cleared before each parse.
	 */
	private ArrayList<Poi_Suggestion> pois_suggestion;
	/**
	 * Index of the bundle the update chain is working on; it advances only after that bundle's
	 * media has been extracted.
	 */
	private int contador_de_pedidos;

	/**
	 * The framework recreates fragments through this public no-argument constructor, so it only
	 * prepares empty lists and clears the cancel flags; views and context are bound later in
	 * onCreateView.
	 */
	public OfflineFragment(){
		pois_suggestion = new ArrayList<Poi_Suggestion>();
		contador_de_pedidos = 0;
		mSettaskcanceled = false;
		mSettaskMediacanceled = false;

		mCategoriasList = new ArrayList<Categoria>();
		mRegioesList = new ArrayList<Regiao>();
	}

	/**
	 * Attaches an empty arguments Bundle; the fragment takes no parameters.
	 */
	public static OfflineFragment newInstance() {
		OfflineFragment f = new OfflineFragment();

		final Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Without this, the fragment's onOptionsItemSelected is not called for action-bar items.
		setHasOptionsMenu(true);

		view = inflater.inflate(R.layout.activity_offline_fragment,container, false);

		mContext = getActivity();
		
		// Reports a screen view to Google Analytics through the tracker held by the application
		// object; the cast requires the app to run under AndroidApplication.
		Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
		t.setScreenName("Offline content");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		// One helper serves this fragment's reads and every insert task started from it.
		db = new DatabaseHelper(mContext);

		// The same private preferences file holds the token and the downloadedBundles list used in
		// onResume and by the buttons.
		settings = mContext.getSharedPreferences("preffs", Context.MODE_PRIVATE);
		mCategoriasSpinner = (Spinner) view.findViewById(R.id.categorias_spinner);
		mRegioesSpinner = (Spinner) view.findViewById(R.id.regioes_spinner);
		mActualizarConteudos = (Button) view.findViewById(R.id.actualizarConteudos);
		mDisponibilizarOffline =(Button) view.findViewById(R.id.disponibilizarOffline);
		mDownloadConteudos = (Button) view.findViewById(R.id.downloadConteudos);
		actualizar_container = (LinearLayout) view.findViewById(R.id.actualizar_container);
		searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);	

		token = settings.getString("token", "");

		// With no network, the spinners are filled from the database copies that earlier
		// successful requests stored; the shared cache lists are replaced first so the spinners
		// mirror the database.
		if(!HttpClient.isNetworkAvailable(mContext)){
			ModelsController.getCategoriasList().clear();
			ModelsController.getCategoriasList().addAll(db.getAllCategorias());
			populateCategoriasSpinner();
			
			ModelsController.getRegioesList().clear();
			ModelsController.getRegioesList().addAll(db.getAllRegioes());
			populateRegioesSpinner();
		}else{
			// Online, each list is requested only when the shared ModelsController cache is empty.
			// The success callbacks refill the cache, store it and fill the spinner, so a list
			// already cached just fills the spinner at once.
			if(ModelsController.getCategoriasList().isEmpty()){
				new CategoriaRequester(mContext, OfflineFragment.this, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language) +"/api-pesquisa/devolver_categorias").execute();
			}else{
				populateCategoriasSpinner();
			}

			if(ModelsController.getRegioesList().isEmpty()){
				new RegiaoRequester(mContext, OfflineFragment.this, mContext.getResources().getString(R.string.urlVisit) +mContext.getResources().getString(R.string.language) + "/devolver_regioes").execute();
			}else{
				populateRegioesSpinner();
			}
			
			// Localities fill no spinner in this fragment and are only cached and stored; when
			// they are already cached, the region spinner is refilled again instead.
			if(ModelsController.getLocalidadesList().isEmpty()){
				new LocalidadeRequester(mContext, OfflineFragment.this, mContext.getResources().getString(R.string.urlVisit) +mContext.getResources().getString(R.string.language) + "/devolver_localidades").execute();
			}else{
				populateRegioesSpinner();
			}
		}

		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When portrait_only is false the update container is toggled, and otherwise the search
		// layout; either is shown only once at least one bundle pair is stored.
		if(!mContext.getResources().getBoolean(R.bool.portrait_only)){
			if("".equals(settings.getString("downloadedBundles",""))){
				actualizar_container.setVisibility(View.GONE);
			}else{
				actualizar_container.setVisibility(View.VISIBLE);
			}
		}else{
			if("".equals(settings.getString("downloadedBundles",""))){
				searchLayout.setVisibility(View.GONE);
			}else{
				searchLayout.setVisibility(View.VISIBLE);
			}

		}	

		// Title and icon are set on every resume, not just on creation.
		getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_offline_fragment));
		getActivity().getActionBar().setIcon(R.drawable.menu_offline_selection);
	}

	/**
	 * Listeners are wired here, after onCreateView has bound the buttons. Each click first resets
	 * both cancel flags so that a cancel from an earlier run cannot stop the new one.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		mDisponibilizarOffline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSettaskcanceled = false;
				mSettaskMediacanceled = false;
				if(!HttpClient.isNetworkAvailable(mContext)){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.noConnectionFoundNotification), Toast.LENGTH_LONG).show();
				}else{
					// Both spinners must be on screen and filled. Because the populate methods put
					// a placeholder at index 0, the spinner position is also the list index used
					// for the ids below, and selecting the placeholder sends its own ids.
					if(mCategoriasSpinner!=null && mRegioesSpinner!=null && mRegioesSpinner.isShown() && mRegioesList.size() > 0 && mCategoriasSpinner.isShown() && mCategoriasList.size() > 0){
						int categoriesPosition = 0;
						if(mCategoriasSpinner!=null){
							categoriesPosition = mCategoriasSpinner.getSelectedItemPosition();
						}
						int regPosition = 0;
						if(mRegioesSpinner!=null){
							regPosition = mRegioesSpinner.getSelectedItemPosition();
						}
						// A single-bundle run: one bundle, with the update index at 0.
						contador_de_pedidos = 0;
						number_of_downloaded_bundles = 1;
						// The path carries the region tid first and the category id second, for
						// example .../api-pesquisa/bundles/5/12; the reply goes to
						// sugestoesRequestSucceeded.
						new SugestaoRequester(mContext, mSugestoesCallback, mContext.getResources().getString(R.string.urlVisit) +mContext.getResources().getString(R.string.language)+"/api-pesquisa/bundles/"+mRegioesList.get(regPosition).getTid()+"/"+mCategoriasList.get(categoriesPosition).getId()).execute();	
					}
				}
			}
		});

		mActualizarConteudos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettaskcanceled = false;
				mSettaskMediacanceled = false;
				totalBundlesSize = 0.0d;
				mBundlesUpdateList = new ArrayList<Bundles>();

				if("".equals(settings.getString("downloadedBundles",""))){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.noBundlesDownloaded), Toast.LENGTH_LONG).show();
				}else{
					if(!HttpClient.isNetworkAvailable(mContext)){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.noConnectionFoundNotification), Toast.LENGTH_LONG).show();
					}else{
						// Example: "12,5;3,7;" splits into "12,5" and "3,7" because split drops
						// the trailing empty piece, so two requests go out and
						// number_of_downloaded_bundles is 2.
						String[] row_b = settings.getString("downloadedBundles","").split(";");
						number_of_downloaded_bundles = row_b.length;
						contador_de_pedidos = 0;
						row_urls = new ArrayList<String>();
						i=1;
						for(String s: row_b){
							// stored as "categoria,regiao"; the request expects regiao first
							new BaseRequester(mContext, mBaseRequester, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/bundles/"+s.split(",")[1]+"/"+s.split(",")[0]).execute();
						}
					}
				}
			}
		});

		mDownloadConteudos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettaskcanceled = false;
				mSettaskMediacanceled = false;
				if(!HttpClient.isNetworkAvailable(mContext)){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.noConnectionFoundNotification), Toast.LENGTH_LONG).show();
				}else{
					// Saved trip-planner content is fetched with the stored token in the path; the
					// reply goes to meusConteudosRequestSucceeded, or to
					// meusConteudosRequestFailed on error.
					new MeusConteudosRequester(mContext, mMeusConteudosCallback, getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/trip-planner/devolver/"+token).execute();
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu Menu, MenuInflater inflater) {
	}

	/**
	 * The search action replaces the content of R.id.activity_main, with a fade, by SearchFragment
	 * when portrait_only is true and by SearchTabletFragment otherwise; every item still goes on
	 * to the superclass.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		Fragment fragment;
		switch (item.getItemId()) { 
			case R.id.action_search:
				if(mContext.getResources().getBoolean(R.bool.portrait_only)){
					fragment = SearchFragment.newInstance(false);
				}else{
					fragment = SearchTabletFragment.newInstance(false);
				}
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.activity_main, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();

				break;

			default: 
				break; 
		} 

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Methos that fills the categories spinner with the categories
	 */
	public void populateCategoriasSpinner(){
		// Rebuilt from scratch on each call: clearing first stops repeated calls from stacking
		// placeholders or duplicates. The placeholder at index 0 shows a category prompt and moves
		// every real category one position down.
		mCategoriasList.clear();
		mCategoriasList.add(0, new Categoria("0", mContext.getResources().getString(R.string.categorias),-1));

		for (int i = 0 ; i < ModelsController.getCategoriasList().size() ; i++ ){
			mCategoriasList.add(ModelsController.getCategoriasList().get(i));
		}
		// A new adapter wraps mCategoriasList, which stays the backing list that the click
		// handlers index by spinner position.
		mCategoriaAdapter = new CategoriaAdapter(mContext, R.layout.row_spinners, R.id.text_title, mCategoriasList);
		mCategoriaAdapter.setDropDownViewResource(R.layout.row_spinners);
		mCategoriasSpinner.setAdapter(mCategoriaAdapter);
	}

	/**
	 * Methos that fills the regioes spinner with the data
	 */
	public void populateRegioesSpinner(){
		// Same rebuild as for categories: clear, a region prompt at index 0, then the cached
		// regions in cache order.
		mRegioesList.clear();
		mRegioesList.add(0, new Regiao("0", mContext.getResources().getString(R.string.regioes), "-1", "0.0", "0.0"));

		for (int i = 0 ; i < ModelsController.getRegioesList().size() ; i++ ){
			mRegioesList.add(ModelsController.getRegioesList().get(i));
		}
		mRegiaoAdapter = new RegiaoAdapter(mContext, R.layout.row_spinners, R.id.text_title, mRegioesList);
		mRegiaoAdapter.setDropDownViewResource(R.layout.row_spinners);
		mRegioesSpinner.setAdapter(mRegiaoAdapter);
	}
	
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
		new InsertCategoriasOnDB(db,ModelsController.getCategoriasList()).execute(); 
		populateCategoriasSpinner();
	}

	/**
	 * On failure the spinner is still rebuilt, from whatever the shared cache holds, so the prompt
	 * entry always appears.
	 */
	@Override
	public void categoriasRequestFailed(int requestStatusCode) {
		mCategoriasList.add(0, new Categoria("0", mContext.getResources().getString(R.string.categorias),-1));
		populateCategoriasSpinner();
	}

	@Override
	public void regioesRequestSucceeded(String response) {
		// Unlike categories, the stored regions are not deleted first; the insert task receives
		// the freshly parsed list.
		try {
			ModelsController.getRegioesList().clear();
			RegiaoParser parser = new RegiaoParser(response);
			ModelsController.getRegioesList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new InsertRegioesOnDB(db,ModelsController.getRegioesList()).execute();
		populateRegioesSpinner();
	}

	@Override
	public void regioesRequestFailed(int requestStatusCode) {
		mRegioesList.add(0, new Regiao("0", mContext.getResources().getString(R.string.regioes), "-1", "0.0", "0.0"));
		populateRegioesSpinner();
	}

	/**
	 * Parses the single bundle for the chosen pair and asks the user to confirm its download; a
	 * JSON error returns here and no dialog is shown.
	 */
	@Override
	public void sugestoesRequestSucceeded(String response) {

		try {
			BundleParser parser = new BundleParser(response);
			mBundle = parser.getItem();

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		layoutInflater = LayoutInflater.from(mContext);

		alertDialog = layoutInflater.inflate(R.layout.apagar_meus_conteudos_alert_dialog, null, false);
		alertD = new AlertDialog.Builder(mContext).create();

		TextView title = (TextView) alertDialog.findViewById(R.id.title);
		TextView description = (TextView) alertDialog.findViewById(R.id.description);
		Button yes_button = (Button) alertDialog.findViewById(R.id.confirm);
		Button no_button = (Button) alertDialog.findViewById(R.id.back);

		yes_button.setBackgroundResource(R.drawable.offline_layout_selection);
		no_button.setBackgroundResource(R.drawable.offline_layout_selection);

		// Sizes arrive as strings; a combined size of 0.0 is treated as no bundle for the pair, so
		// the dialog becomes a one-button notice.
		if ((Double.valueOf(mBundle.getBundle_media_size()) + Double.valueOf(mBundle.getBundle_size())) == 0.0){

			title.setText(mContext.getResources().getString(R.string.noBundle));
			description.setVisibility(View.GONE);
			no_button.setVisibility(View.GONE);

			yes_button.setText(mContext.getResources().getString(R.string.ok));

			yes_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog=null;
					alertD.dismiss();
				}
			});

		}else{
			title.setText(mContext.getResources().getString(R.string.downloadBundleInformation));
			// Example: media "3.456" plus bundle "1.2" gives 4.656, which "#.##" prints as 4.66,
			// followed by the unit the server sent.
			DecimalFormat df = new DecimalFormat("#.##");
			double val = Double.valueOf(mBundle.getBundle_media_size()) + Double.valueOf(mBundle.getBundle_size());
			description.setText(df.format(val) + " " + mBundle.getBundle_size_unit());

			yes_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the bundle file download starts here; the media archive follows once
					// the bundle's POIs have been stored.
					startDownload(mBundle.getBundle_url());
					alertDialog=null;
					alertD.dismiss();

				}
			});


			no_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog=null;
					alertD.dismiss();
				}
			});
		}
		alertD.setView(alertDialog);
		alertD.show();

	}
	
	/**
	 * Each call starts a new task, which puts its own progress dialog in mProgressDialog.
	 */
	public void startDownload(String url) {
        new DownloadFileAsync().execute(url);
    }
	
	public void startMediaDownload(String url){
		new DownloadMediaFileAsync().execute(url);
	}

	@Override
	public void sugestoesRequestFailed(int requestStatusCode) {
	}

	/**
	 * Receives the reply of PoiDetailBundleRequester, started after the bundle is extracted.
	 * Entries whose bundle type is "sugestoes" become suggestions and all others points of
	 * interest; both shared lists are replaced and handed to the insert task, whose success
	 * reaches poiToDBRequestSucceeded. A parse error still runs the insert, with empty lists.
	 */
	@Override
	public void poiDetailRequestSucceeded(String response) {
		ModelsController.getPontosInteresseList().clear();
		ModelsController.getSugestoesList().clear();
		pois_suggestion.clear();

		try {
			Poi_SuggestionParser parser = new Poi_SuggestionParser(response);
			pois_suggestion.addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int index = 0; index < pois_suggestion.size(); ++index) {
			if ("sugestoes".equals(pois_suggestion.get(index).getBundle())) {
				final Sugestao sugestao = Sugestao.cast_from_poi_suggestion_to_suggestion(pois_suggestion.get(index));
				ModelsController.getSugestoesList().add(sugestao);
			} else {
				final PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(pois_suggestion.get(index));
				ModelsController.getPontosInteresseList().add(poi);
			}
		}
		new InsertBundlePoisAndSuggestionsOnDB(db, ModelsController.getPontosInteresseList(), ModelsController.getSugestoesList(), "0", mContext, mBundleCallback).execute();
	}

	@Override
	public void poiDetailRequestFailed(int requestStatusCode) {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.generic_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void poisFromDBRequestSucceeded() {
		
	}

	@Override
	public void poisFromDBRequestFailed() {
	}

	/**
	 * Second half of the single-bundle chain: with the POIs stored, the media archive named in the
	 * same mBundle is downloaded.
	 */
	@Override
	public void poiToDBRequestSucceeded(String response) {
		startMediaDownload(mBundle.getBundle_media_url());
	}

	@Override
	public void poiToDBRequestFailed(int requestStatusCode) {
	}

	/**
	 * The combined list is parsed and then split by bundle type, as in the POI-detail callbacks.
	 * The completion toast appears before the two insert tasks run, and a parse error leaves all
	 * three lists empty.
	 */
	@Override
	public void meusConteudosRequestSucceeded(String response) {
		try {
			ModelsController.getMeusConteudosPoiSugestionList().clear();
			Poi_SuggestionParser parser = new Poi_SuggestionParser(response);
			ModelsController.getMeusConteudosPoiSugestionList().addAll(parser.getItems());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(mContext,  mContext.getResources().getString(R.string.terminou_download), Toast.LENGTH_LONG).show();
		
			
		ModelsController.getMeusConteudosSugestionList().clear();
		ModelsController.getMeusConteudosPoiList().clear();
		
		for (int i = 0; i < ModelsController.getMeusConteudosPoiSugestionList().size(); i++) {
			if ("sugestoes".equals(ModelsController.getMeusConteudosPoiSugestionList().get(i).getBundle())) {
				final Sugestao sugest = Sugestao.cast_from_poi_suggestion_to_suggestion(ModelsController.getMeusConteudosPoiSugestionList().get(i));
				ModelsController.getMeusConteudosSugestionList().add(sugest);
			} else {
				final PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(ModelsController.getMeusConteudosPoiSugestionList().get(i));
				ModelsController.getMeusConteudosPoiList().add(poi);
			}
		}
		new InsertMeusConteudosOnDB(db, ModelsController.getMeusConteudosPoiSugestionList()).execute();
		new InsertMeusConteudosPoisAndSuggestionsToDB(db, ModelsController.getMeusConteudosPoiList(), ModelsController.getMeusConteudosSugestionList(), 0).execute();
	}

	/**
	 * Status 0 or 401 shows a dialog asking the user to log in, with a single button that closes
	 * it.
	 */
	@Override
	public void meusConteudosRequestFailed(int requestStatusCode) {
		alertD = new AlertDialog.Builder(mContext).create();
		if(requestStatusCode== 0 || requestStatusCode ==401){
			layoutInflater = LayoutInflater.from(mContext);
			alertDialog = layoutInflater.inflate(R.layout.conta_expirada_alert_dialog, null, false);

			TextView title = (TextView) alertDialog.findViewById(R.id.title);
			TextView description = (TextView) alertDialog.findViewById(R.id.description);
			Button neutral_button = (Button) alertDialog.findViewById(R.id.neutral);
			RelativeLayout neutralLayout = (RelativeLayout) alertDialog.findViewById(R.id.neutral_layout);

			neutral_button.setBackgroundResource(R.drawable.offline_layout_selection);
			
			title.setVisibility(View.GONE);
			description.setText(mContext.getResources().getString(R.string.please_login));

			neutralLayout.setVisibility(View.VISIBLE);
			
			neutral_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog=null;
					alertD.dismiss();
				}
			});
		}

		alertD.setView(alertDialog);
		alertD.show();
	}

	/**
	 * Collects one update response per stored pair: the parsed bundle, its URL and its size are
	 * added, and the confirmation dialog appears only with the last expected response. A JSON
	 * error returns before i is advanced, so that response is never counted.
	 */
	@Override
	public void baseRequestSucceeded(String response) {
		try {
			BundleParser parser = new BundleParser(response);
			mBundle = parser.getItem();

			mBundlesUpdateList.add(mBundle);
			
			double media_size = Double.valueOf(mBundle.getBundle_media_size());
			double bundle_size = Double.valueOf(mBundle.getBundle_size());
			
			// Example: bundles of 2.5 + 0.75 and 1.0 + 0.25 give 4.5, shown as "4.5 MB"; here the
			// unit is fixed rather than taken from the bundle.
			totalBundlesSize += Double.valueOf(media_size + bundle_size);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		
		// Trace for two pairs: on the first response i goes from 1 to 2 and 2 - 1 is not 2; on the
		// second it goes to 3, 3 - 1 equals 2, and the dialog opens.
		i = i + 1;
		row_urls.add(mBundle.getBundle_url());
		// show the confirmation once every downloaded bundle has answered
		if(number_of_downloaded_bundles == i - 1){
			layoutInflater = LayoutInflater.from(mContext);
			alertDialog = layoutInflater.inflate(R.layout.apagar_meus_conteudos_alert_dialog, null, false);
			alertD = new AlertDialog.Builder(mContext).create();

			TextView title = (TextView) alertDialog.findViewById(R.id.title);
			TextView description = (TextView) alertDialog.findViewById(R.id.description);
			Button yes_button = (Button) alertDialog.findViewById(R.id.confirm);
			Button no_button = (Button) alertDialog.findViewById(R.id.back);

			yes_button.setBackgroundResource(R.drawable.offline_layout_selection);
			no_button.setBackgroundResource(R.drawable.offline_layout_selection);

			title.setText(mContext.getResources().getString(R.string.downloadBundleInformation));
			DecimalFormat df = new DecimalFormat("#.##");
			description.setText(df.format(totalBundlesSize) + " MB");

			yes_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the first bundle starts here, with contador_de_pedidos at 0; the others
					// follow one by one from UnzipUpdateMediaFileAsync.
					new DownloadUpdateFileAsync().execute(mBundlesUpdateList.get(0).getBundle_url());
					alertDialog=null;
					alertD.dismiss();

				}
			});


			no_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog=null;
					alertD.dismiss();
				}
			});
			alertD.setView(alertDialog);
			alertD.show();
		}
	}

	@Override
	public void baseRequestFailed(int requestStatusCode) {
	}
	
	/**
	 * Update counterpart of poiDetailRequestSucceeded: the same split fills both shared lists, but
	 * only the POI list goes to InsertBundleUpdateRequester, whose success reaches
	 * poiToDBUpdateRequestSucceeded.
	 */
	@Override
	public void poiDetailUpdateRequestSucceeded(String response) {
		ModelsController.getPontosInteresseList().clear();
		ModelsController.getSugestoesList().clear();
		pois_suggestion.clear();

		try {
			Poi_SuggestionParser parser = new Poi_SuggestionParser(response);
			pois_suggestion.addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int index = 0; index < pois_suggestion.size(); ++index) {
			if ("sugestoes".equals(pois_suggestion.get(index).getBundle())) {
				final Sugestao sugestao = Sugestao.cast_from_poi_suggestion_to_suggestion(pois_suggestion.get(index));
				ModelsController.getSugestoesList().add(sugestao);
			} else {
				final PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(pois_suggestion.get(index));
				ModelsController.getPontosInteresseList().add(poi);
			}
		}
		new InsertBundleUpdateRequester(db, ModelsController.getPontosInteresseList(), "0", mContext, mBundleUpdateCallback).execute();
	}

	@Override
	public void poiDetailUpdateRequestFailed(int requestStatusCode) {
	}

	/**
	 * Index contador_de_pedidos pairs this media archive with the bundle file just processed,
	 * because both were taken from the same response.
	 */
	@Override
	public void poiToDBUpdateRequestSucceeded(String response) {
		new DownloadUpdateMediaFileAsync().execute(mBundlesUpdateList.get(contador_de_pedidos).getBundle_media_url());
	}

	@Override
	public void poiToDBUpdateRequestFailed(int requestStatusCode) {
	}
	
	/**
	 * Localities are only cached and stored; nothing in this fragment displays them.
	 */
	@Override
	public void localidadeRequestSucceeded(String response) {
		try {
			ModelsController.getLocalidadesList().clear();
			LocalidadeParser parser = new LocalidadeParser(response);
			ModelsController.getLocalidadesList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new InsertLocalidadesOnDB(db,ModelsController.getLocalidadesList()).execute();
	}

	@Override
	public void localidadeRequestFailed(int requestStatusCode) {	
	}
	
	/**
	 * Asynctask to download zip file from url.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		/**
		 * The download URL split on "/", whose last piece is the local file name. Null means the
		 * transfer failed, which onPostExecute reports as an error.
		 */
		private String[] urll;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog replaces the shared field. Because it cannot be dismissed by back or
			// outside taps, its Cancel button is the only way to stop, and it sets the flag the
			// loop polls.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.downloading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,mContext.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mSettaskcanceled = true;
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				urll = aurl[0].split("/");
				// Example: a URL ending in /files/bundle.zip is saved as bundle.zip in the
				// external storage root, overwriting any file of that name.
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + urll[urll.length - 1]);

				byte[] data = new byte[1024];

				long total = 0;
				// Reads in 1 KB chunks; the percentage is bytes so far over the Content-Length, so
				// 512000 of 2048000 bytes publishes 25.
				count = input.read(data);
				while (count != -1 ) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
					// Cancel is checked after each chunk is written, so the partial file is closed
					// and left on disk; onPostExecute then skips extraction.
					if (isCancelled() || mSettaskcanceled) {
						mProgressDialog.dismiss();
						break;
					}
					count = input.read(data);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// a broken download is neither unzipped nor kept
				urll = null;
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			if (mProgressDialog.isShowing() && mProgressDialog!=null){
				mProgressDialog.dismiss();	
			}

			// Cancelled runs end quietly, failed ones show the generic error, and otherwise the
			// saved file name goes to extraction.
			if(!mSettaskcanceled && urll != null){
				new UnzipFileAsync(urll[urll.length-1]).execute();
			}else if(!mSettaskcanceled){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.generic_error), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Asynctask to download zip file from url.
	 */
	class DownloadMediaFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Same transfer as DownloadFileAsync but for the media archive, polling
		 * mSettaskMediacanceled; here a caught error does not clear this field.
		 */
		private String[] urll;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.downloading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,mContext.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mSettaskMediacanceled = true;
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				urll = aurl[0].split("/");
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + urll[urll.length - 1]);

				byte[] data = new byte[1024];

				long total = 0;
				count = input.read(data);
				while (count != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
					if (isCancelled() || mSettaskMediacanceled) {
						mProgressDialog.dismiss();
						break;
					}
					count = input.read(data);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			if (mProgressDialog.isShowing() && mProgressDialog!=null){
				mProgressDialog.dismiss();	
			}

			// urll is null only when the error came before the file name was split; that case ends
			// with the completion toast instead of extraction.
			if(!mSettaskMediacanceled){
				if(urll != null){
					new UnzipMediaFileAsync(urll[urll.length-1]).execute();
				}else{
					Toast.makeText(mContext,  mContext.getResources().getString(R.string.terminou_download), Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
	
	/**
	 * Asynctask to unzip the downloaded zip file.
	 */
	class UnzipFileAsync extends AsyncTask<String, String, String> {
		/**
		 * File name of the downloaded archive in the external storage root, not a full URL; the
		 * same name is what PoiDetailBundleRequester receives.
		 */
		private String mUrl;

		public UnzipFileAsync(String mUrl_){
			mUrl = mUrl_;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			// The pair is read from the spinners when extraction ends, category id first and
			// region tid second, for example "12,5".
			String to_put = mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId() + ","+ mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid();
			String downBundles = settings.getString("downloadedBundles", "");
			String[] s = downBundles.split(";");
			// Appended only if not already listed and not the literal "0,0": "12,5;" plus "12,5"
			// stays "12,5;", while "3,7" makes it "12,5;3,7;".
			if(!Arrays.asList(s).contains(to_put)){
				if(!to_put.equals("0,0")){
					downBundles = downBundles + to_put + ";";
				}
			}
			editor = settings.edit();
			editor.putString("downloadedBundles", downBundles);
			// commit writes synchronously, so onResume and the update button see the new list at
			// once.
			editor.commit();
			
			Log.e("#####", settings.getString("downloadedBundles", ""));
			
			// Refreshes the update controls as onResume does, but only when portrait_only is
			// false.
			if(!mContext.getResources().getBoolean(R.bool.portrait_only)){
				if("".equals(settings.getString("downloadedBundles",""))){
					actualizar_container.setVisibility(View.GONE);
				}else{
					actualizar_container.setVisibility(View.VISIBLE);
				}
			}

			// Continues the chain; the requester's success reaches poiDetailRequestSucceeded.
			new PoiDetailBundleRequester(mContext, mPoiCallback, mUrl).execute();
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.extracting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
	
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Bundle archives are extracted to the unzipped folder, apart from the LazyList folder
			// used for media.
			String zipFile = Environment.getExternalStorageDirectory() + "/" + mUrl;
			String unzipLocation = Environment.getExternalStorageDirectory() + "/unzipped/";

			UnzipFile d = new UnzipFile(zipFile, unzipLocation);
			d.unzip();
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
	}
	
	/**
	 * Asynctask to unzip the downloaded zip file.
	 */
	class UnzipMediaFileAsync extends AsyncTask<String, String, String> {
		/**
		 * File name of the media archive in the external storage root.
		 */
		private String mUrl;

		public UnzipMediaFileAsync(String mUrl_){
			mUrl = mUrl_;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Last step of the single-bundle chain: it reports completion and shows the update
			// controls without re-reading downloadedBundles.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.terminou_download), Toast.LENGTH_LONG).show();

			if(!mContext.getResources().getBoolean(R.bool.portrait_only)){
				actualizar_container.setVisibility(View.VISIBLE);
			}else{
				searchLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.extracting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(MAX_PERCENT);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			String zipFile = Environment.getExternalStorageDirectory() + "/" + mUrl;
			String unzipLocation = Environment.getExternalStorageDirectory() + "/LazyList/";
			// Makes sure the LazyList root exists before any entry is written.
			_dirChecker("");

			try {
				FileInputStream fin = new FileInputStream(zipFile);
				// The ZipFile opened on the same path supplies only the entry count; the entries
				// themselves are read in order from the ZipInputStream.
				ZipFile zip = new ZipFile(zipFile);
				ZipInputStream zin = new ZipInputStream(fin);
				ZipEntry ze = null;
				long size = zip.size();
				long total = 0;
				// The canonical path with a trailing separator, so a sibling folder such as
				// LazyListX does not pass the prefix test below.
				String basePath = new File(unzipLocation).getCanonicalPath() + File.separator;

				while ((ze = zin.getNextEntry()) != null) {
					Log.v("Decompress", "Unzipping " + ze.getName());
					// skip entries that would be written outside the extraction folder
					if (!new File(unzipLocation, ze.getName()).getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					if (ze.isDirectory()) {
						_dirChecker(ze.getName());
					} 
					else {
						// This relies on each folder appearing as its own entry before its files;
						// a missing folder makes this open throw, which ends extraction at the
						// catch below.
						FileOutputStream fout = new FileOutputStream(unzipLocation + ze.getName());

						// ZipInputStream.read returns -1 at the end of the current entry, so
						// streamCopy writes exactly one entry.
						streamCopy(zin, fout);
						total += 1;
						// Only files are counted while size counts every entry, so 3 files out of
						// 12 entries publishes 25, and directory entries keep the bar below 100.
						publishProgress("" + (int) ((total * 100) / size));
						zin.closeEntry();
						fout.close();
					}
				}
				zin.close();
				zip.close();

			} catch (Exception e) {
				// Any error ends extraction early; onPostExecute still reports completion.
				Log.e("Decompress", "unzip", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		/**
		 * Copies in 32 KB blocks until the input reports its end; neither stream is closed here,
		 * the caller closes them.
		 */
		public void streamCopy(InputStream in, OutputStream out) throws IOException {
			byte[] buffer = new byte[32768];
			int readCount = 0;
			while ((readCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, readCount);
			}
		}

		/**
		 * Creates the folder under LazyList, with any missing parents, when it is not already a
		 * directory; an empty name means the LazyList root itself.
		 */
		private void _dirChecker(String dir) {
			File f = new File(Environment.getExternalStorageDirectory() + "/LazyList/" + dir);

			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}	
	}

	/**
	 * Asynctask to download zip file from url.
	 */
	class DownloadUpdateFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Update counterpart of DownloadFileAsync, with the same file naming and cancel flag. Its
		 * dialog has no Cancel button, and a finished download goes to UnzipUpdateFileAsync.
		 */
		private String[] urll;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.extracting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				urll = aurl[0].split("/");
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + urll[urll.length - 1]);

				byte[] data = new byte[1024];

				long total = 0;
				count = input.read(data);
				while (count != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
					if (isCancelled() || mSettaskcanceled) {
						break;
					}
					count = input.read(data);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// a broken download is neither unzipped nor kept
				urll = null;
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// As in DownloadFileAsync, a cleared urll shows the generic error, and the update run
			// goes no further.
			if(!mSettaskcanceled && urll != null){
				Log.e("###########", "onPostExecute bundle_download");
				new UnzipUpdateFileAsync(urll[urll.length-1]).execute();
			}else if(!mSettaskcanceled){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.generic_error), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Downloads the media archive of the bundle at contador_de_pedidos; a cancel, or an error
	 * before the file name is split, ends the update run here with no later bundles.
	 */
	class DownloadUpdateMediaFileAsync extends AsyncTask<String, String, String> {
		private String[] urll;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.extracting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				urll = aurl[0].split("/");
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + urll[urll.length - 1]);
				Log.e("#######", "started download media " + urll[urll.length - 1]);
				
				byte[] data = new byte[1024];

				long total = 0;
				count = input.read(data);
				while (count != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
					if (isCancelled() || mSettaskMediacanceled) {
						break;
					}
					count = input.read(data);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if(!mSettaskMediacanceled && urll != null){
				new UnzipUpdateMediaFileAsync(urll[urll.length - 1]).execute();	
			}
		}
	}
	
	/**
	 * Asynctask to unzip the downloaded zip file.
	 */
	class UnzipUpdateFileAsync extends AsyncTask<String, String, String> {
		/**
		 * File name of the updated bundle archive, reused as the PoiDetailUpdateBundleRequester
		 * argument.
		 */
		private String mUrl;

		public UnzipUpdateFileAsync(String mUrl_){
			mUrl = mUrl_;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			// Its success reaches poiDetailUpdateRequestSucceeded, which stores the POIs and then
			// starts the media download.
			new PoiDetailUpdateBundleRequester(mContext, mPoiUpdateCallback, mUrl).execute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.extracting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String zipFile = Environment.getExternalStorageDirectory() + "/" + mUrl;
			String unzipLocation = Environment.getExternalStorageDirectory() + "/unzipped/";

			UnzipFile d = new UnzipFile(zipFile, unzipLocation);
			d.unzip();
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
	}
	
	/**
	 * Asynctask to unzip the downloaded zip file.
	 */
	class UnzipUpdateMediaFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Media extraction for the update run, done as in UnzipMediaFileAsync; when it finishes,
		 * the run moves to the next stored bundle.
		 */
		private String mUrl;

		public UnzipUpdateMediaFileAsync(String mUrl_){
			mUrl = mUrl_;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Trace for three bundles: after the first media extraction contador becomes 1 and
			// row_urls[1] starts; after the third it becomes 3, which is not below 3, so the
			// completion toast appears.
			contador_de_pedidos = contador_de_pedidos + 1;
			if(contador_de_pedidos < number_of_downloaded_bundles){
				new DownloadUpdateFileAsync().execute(row_urls.get(contador_de_pedidos));
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.terminou_download), Toast.LENGTH_LONG).show();
			}	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getText(R.string.extracting));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			String zipFile = Environment.getExternalStorageDirectory() + "/" + mUrl;
			String unzipLocation = Environment.getExternalStorageDirectory() + "/LazyList/";
			_dirChecker("");

			try {
				FileInputStream fin = new FileInputStream(zipFile);
				ZipInputStream zin = new ZipInputStream(fin);
				// Here the ZipFile is opened after the ZipInputStream; again only its entry count
				// is used.
				ZipFile zip = new ZipFile(zipFile);
				ZipEntry ze = null;
				long size = zip.size();
				long total = 0;
				String basePath = new File(unzipLocation).getCanonicalPath() + File.separator;

				while ((ze = zin.getNextEntry()) != null) {
					Log.v("Decompress", "Unzipping " + ze.getName());
					// skip entries that would be written outside the extraction folder
					if (!new File(unzipLocation, ze.getName()).getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					if (ze.isDirectory()) {
						_dirChecker(ze.getName());
					} 
					else {
						FileOutputStream fout = new FileOutputStream(unzipLocation + ze.getName());

						streamCopy(zin, fout);
						total += 1;
						publishProgress("" + (int) ((total * 100) / size));
						zin.closeEntry();
						fout.close();
					}
				}
				zin.close();        
				zip.close(); 

			} catch (Exception e) {
				Log.e("Decompress", "unzip", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}
		
		public void streamCopy(InputStream in, OutputStream out) throws IOException {
			byte[] buffer = new byte[32768];
			int readCount = 0;
			while ((readCount = in.read(buffer)) != -1) {
				out.write(buffer, 0, readCount);
			}
		}

		private void _dirChecker(String dir) {
			File f = new File(Environment.getExternalStorageDirectory() + "/LazyList/" + dir);

			if (!f.isDirectory()) {
				f.mkdirs();
			}
		}	
	}
}
