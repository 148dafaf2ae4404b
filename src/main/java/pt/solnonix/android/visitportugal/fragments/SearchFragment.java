/*
 * Shows a search form with a free-text field and three spinners (category, region and locality),
 * and on the search button builds a query URL that it hands to SearchListActivity with the chosen
 * filters and a position. Spinner data loads as a chain: onCreateView loads categories,
 * populateCategoriasSpinner then loads regions, and the locality step ends the chain by closing
 * the progress dialog. Each step reads the database when offline, sends a request when the shared
 * ModelsController list is empty, and otherwise reuses that list. Request callbacks refill the
 * shared list and resume the chain. The position comes from Stalker, which reports into this
 * fragment between onResume and onPause.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.SearchListActivity;
import pt.solnonix.android.visitportugal.adapters.CategoriaAdapter;
import pt.solnonix.android.visitportugal.adapters.LocalidadeAdapter;
import pt.solnonix.android.visitportugal.adapters.RegiaoAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.CategoriasReceiver;
import pt.solnonix.android.visitportugal.interfaces.LocalidadeReceiver;
import pt.solnonix.android.visitportugal.interfaces.RegioesReceiver;
import pt.solnonix.android.visitportugal.models.Categoria;
import pt.solnonix.android.visitportugal.models.Localidade;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Regiao;
import pt.solnonix.android.visitportugal.parsers.CategoriaParser;
import pt.solnonix.android.visitportugal.parsers.LocalidadeParser;
import pt.solnonix.android.visitportugal.parsers.RegiaoParser;
import pt.solnonix.android.visitportugal.requesters.CategoriaRequester;
import pt.solnonix.android.visitportugal.requesters.InsertCategoriasOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertLocalidadesOnDB;
import pt.solnonix.android.visitportugal.requesters.InsertRegioesOnDB;
import pt.solnonix.android.visitportugal.requesters.LocalidadeRequester;
import pt.solnonix.android.visitportugal.requesters.RegiaoRequester;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Each of the three spinner lists keeps a placeholder row at position 0, and the search handler
 * treats position 0 as "no filter".
 */
public class SearchFragment  extends Fragment implements RegioesReceiver, CategoriasReceiver, LocalidadeReceiver, IStalkerReport {
    /**
     * Root view inflated in onCreateView, so the widget fields are only valid after that call.
     */
    private View view;
	private Spinner mCategoriasSpinner;
	private Spinner mRegioesSpinner;
	private Spinner mLocalidadesSpinner;
	private EditText mSearchText;
	private Button mPesquisar, mCancelar;
    private Button mClearImage;
	/**
	 * Shown when the view is created and only dismissed by populateLocalidadesSpinner, so the form
	 * stays blocked until localities are filled.
	 */
	private ProgressDialog mProgressDialog;
	private DatabaseHelper db;

	/**
	 * Holds the fragment itself so that the anonymous region listener, where "this" would be the
	 * listener, can pass the fragment as the locality callback.
	 */
	private LocalidadeReceiver mLocalidade_callback = this;
	private String mUrl = "";
	private Context mContext;
    /**
     * Fallback position read by the search button whenever Stalker has no current location; set in
     * onResume and by each location report.
     */
    private Location myLoc;
    /**
     * URL-encoded search text from the last search click, used as one path segment of mUrl.
     */
    private String texto_a_pesquisar = "";

	private CategoriaAdapter mCategoriaAdapter;
	private RegiaoAdapter mRegiaoAdapter;
	private LocalidadeAdapter mLocalidadeAdapter;
	/**
	 * Row i of each spinner is element i of its list, so the click handlers index these lists with
	 * the spinner's selected position.
	 */
	private ArrayList<Categoria> mCategoriasList = new ArrayList<Categoria>();
	private ArrayList<Regiao> mRegioesList = new ArrayList<Regiao>();
	private ArrayList<Localidade> mLocalidadesList = new ArrayList<Localidade>();

    /**
     * Set to 1 when the fragment was created with back set, which makes onResume show a back icon
     * in the action bar.
     */
    private int mIndex;

    /**
     * Stores the flag in the arguments bundle, so a fragment the system recreates keeps it too.
     */
    public static SearchFragment newInstance(boolean back) {
        SearchFragment f = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("back", back);
        f.setArguments(args);
        return f;
    }

    /**
     * Expects the arguments set by newInstance.
     */
    public boolean getBack() {
        return getArguments().getBoolean("back");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // The layout is inflated without attaching, as the container attaches the returned view.
        view = inflater.inflate(R.layout.activity_search_fragment, container, false);
        mContext = getActivity();

        Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();

        t.setScreenName("Search");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        mClearImage = (Button) view.findViewById(R.id.image_clear);
        mSearchText = (EditText) view.findViewById(R.id.search_text);
        mCategoriasSpinner = (Spinner) view.findViewById(R.id.categorias_spinner);
        mRegioesSpinner = (Spinner) view.findViewById(R.id.regioes_spinner);
        mLocalidadesSpinner = (Spinner) view.findViewById(R.id.localidades_spinner);
        mCancelar = (Button) view.findViewById(R.id.cancel_button);
        mPesquisar = (Button) view.findViewById(R.id.search_button);

        // Non-cancelable, so the user cannot touch the form while the load chain runs.
        mProgressDialog = ProgressDialog.show(mContext, mContext.getText(R.string.request), "", true);
        mProgressDialog.setCancelable(false);

        // Each spinner is enabled again only by its populate method, once it holds real data.
        mCategoriasSpinner.setEnabled(false);
        mRegioesSpinner.setEnabled(false);
        mLocalidadesSpinner.setEnabled(false);

        db = new DatabaseHelper(mContext);

        mIndex = getBack() ? 1:0;

        // Placeholder rows let the spinners show a label while the real lists load.
        mCategoriasList.add(new Categoria("0", mContext.getResources().getString(R.string.categorias), -1));
        mCategoriaAdapter = new CategoriaAdapter(mContext, R.layout.row_spinners, R.id.text_title, mCategoriasList);
        mCategoriaAdapter.setDropDownViewResource(R.layout.row_spinners);
        mCategoriasSpinner.setAdapter(mCategoriaAdapter);

        mRegioesList.add(new Regiao("0", mContext.getResources().getString(R.string.regioes), "-1", "0.0", "0.0"));
        mRegiaoAdapter = new RegiaoAdapter(mContext,  R.layout.row_spinners, R.id.text_title, mRegioesList);
        mRegiaoAdapter.setDropDownViewResource(R.layout.row_spinners);
        mRegioesSpinner.setAdapter(mRegiaoAdapter);

        mLocalidadesList.add(new Localidade("0", mContext.getResources().getString(R.string.localidades), "-1", "0.0", "0.0"));
        mLocalidadeAdapter = new LocalidadeAdapter(mContext, R.layout.row_spinners, R.id.text_title, mLocalidadesList);
        mLocalidadeAdapter.setDropDownViewResource(R.layout.row_spinners);
        mLocalidadesSpinner.setAdapter(mLocalidadeAdapter);

        // Offline, categories come from the database and replace the shared list. Online, a
        // request is sent only if the shared list is empty, so a list loaded earlier in the app
        // session is reused.
        if (!NetworkConnection.isNetworkConnected(mContext)) {
            ModelsController.getCategoriasList().clear();
            ModelsController.getCategoriasList().addAll(db.getAllCategorias());
            populateCategoriasSpinner();
        }
        else {
            if (ModelsController.getCategoriasList().isEmpty()) {
                CategoriaRequester mCategoriaRequester = new CategoriaRequester(mContext, this, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/devolver_categorias");
                mCategoriaRequester.execute();
            }
            else {
                populateCategoriasSpinner();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers this fragment for location reports while visible; onPause and onStop both
        // unregister.
        Stalker.getInstance().askStalkerToReportUpdates(mContext, this);

        // Without a current position, myLoc falls back to Stalker's default so the search button
        // always has coordinates.
        if(Stalker.getInstance().getCurrentLocation() == null){
            myLoc = Stalker.getInstance().getDefaultStalkerLocation();
        }

        if (mIndex == 1) {
            getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.topo_back_default));
        } else {
            getActivity().getActionBar().setIcon(R.drawable.menu_pesquisa_selection);
        }

        getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_search_fragment));
    }

    @Override
    public void onPause() {
        super.onPause();

        Stalker.getInstance().removeStalkerReportUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();

        Stalker.getInstance().removeStalkerReportUpdates();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchText.setText("");
            }
        });

        mPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Region, category and locality ids are collected in that order, each only when
                // its spinner is shown and off the placeholder; the region uses its tid, the
                // others their id.
                ArrayList<String> ids_array = new ArrayList<String>();
                Intent intent;
                String ids = "";
                double lon = 0;
                double lat = 0;
                String text_to_search = "";

                if (mRegioesSpinner != null && mRegioesSpinner.getSelectedItemPosition() != 0 && mRegioesSpinner.isShown()) {
                    if (mRegioesList.size() > 0)
                        ids_array.add(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid());
                }
                if (mCategoriasSpinner != null && mCategoriasSpinner.getSelectedItemPosition() != 0 && mCategoriasSpinner.isShown()) {
	                if (mCategoriasList.size() > 0)
	                    ids_array.add(mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId());
                }
                if (mLocalidadesSpinner != null && mLocalidadesSpinner.getSelectedItemPosition() != 0 && mLocalidadesSpinner.isShown()) {
                    if (mLocalidadesList.size() > 0)
                        ids_array.add(mLocalidadesList.get(mLocalidadesSpinner.getSelectedItemPosition()).getId());
                }

                // The ids are joined with commas, e.g. region tid "5" and category "12" give
                // "5,12"; with no filter the segment is "0".
                if(!ids_array.isEmpty()){
                    for (int i = 0; i < ids_array.size(); i++) {
                        ids += i == 0 ? ids_array.get(i) : ("," + ids_array.get(i));
                    }
                }else{
                    ids="0";
                }

                // A live Stalker position wins over myLoc, checked separately for longitude and
                // latitude.
                if (Stalker.getInstance().getCurrentLocation() != null) {
                    lon = Stalker.getInstance().getCurrentLocation().getLongitude();
                } else {
                    lon = myLoc.getLongitude();
                }

                if (Stalker.getInstance().getCurrentLocation() != null) {
                    lat = Stalker.getInstance().getCurrentLocation().getLatitude();
                } else {
                    lat = myLoc.getLatitude();
                }

                // An empty text field is sent as "0" so the path segment is never empty.
                if(mSearchText.getText().toString().equals("")){
                    text_to_search = "0";
                }else {
                    text_to_search = mSearchText.getText().toString();
                }

                try {
                    // URLEncoder turns spaces into "+", which is then replaced with "%20" for a
                    // path segment, e.g. "Porto centro" becomes "Porto%20centro".
                    texto_a_pesquisar = URLEncoder.encode(text_to_search, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The URL path is built as pois/{ids}/0/{text}/{lon}/{lat}/999999/1/0/dist, e.g.
                // ids "5,12", text "Porto centro", lon -8.61 and lat 41.15 give
                // ".../api-pesquisa/pois/5,12/0/Porto%20centro/-8.61/41.15/999999/1/0/dist".
                intent = new Intent(mContext, SearchListActivity.class);
                mUrl = mContext.getResources().getString(R.string.urlVisit);
                mUrl += mContext.getResources().getString(R.string.language);
                mUrl += "/api-pesquisa/pois/";
                mUrl += ids;
                mUrl += "/0";
                mUrl += "/" + texto_a_pesquisar;
                // When the selected category has id "578", zeros are sent in place of the
                // coordinates and the "sugestion" extra is set to true.
                if((mCategoriasSpinner != null && mCategoriasList.isEmpty() != true && "578".equals(mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId()))){
                    mUrl += "/0";
                    mUrl += "/0";
                }else {
                    mUrl += "/" + lon;
                    mUrl += "/" + lat;
                }
                mUrl += "/999999";
                mUrl += "/1";
                mUrl += "/0";
                mUrl += "/dist";

                // The raw ids, coordinates and unencoded text travel with the URL so the list
                // screen can rebuild its own queries.
                intent.putExtra("url", mUrl);
                intent.putExtra("ids", ids);
                intent.putExtra("lon", lon);
                intent.putExtra("lat", lat);
                if("578".equals(mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId())) {
                    intent.putExtra("sugestion", true);
                }else{
                    intent.putExtra("sugestion", false);
                }
                intent.putExtra("text_to_search", text_to_search);

                // Each filter extra falls back to "0" under the same rules used when collecting
                // ids.
                if (mCategoriasSpinner != null && mCategoriasSpinner.isShown() && mCategoriasSpinner.getSelectedItemPosition() != 0 && mCategoriasList.size() > 0) {
                    intent.putExtra("categoria", mCategoriasList.get(mCategoriasSpinner.getSelectedItemPosition()).getId());
                } else {
                    intent.putExtra("categoria", "0");
                }

                if (mRegioesSpinner != null && mRegioesSpinner.isShown() && mRegioesSpinner.getSelectedItemPosition() != 0 && mRegioesList.size() > 0) {
                    intent.putExtra("regiao", mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid());
                } else {
                    intent.putExtra("regiao", "0");
                }

                if (mLocalidadesSpinner != null && mLocalidadesSpinner.isShown() && mLocalidadesSpinner.getSelectedItemPosition() != 0 && mLocalidadesList.size() > 0) {
                    intent.putExtra("localidade", mLocalidadesList.get(mLocalidadesSpinner.getSelectedItemPosition()).getId());
                } else {
                    intent.putExtra("localidade", "0");
                }

                startActivity(intent);
            }
        });

        mCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the text and sets each spinner back to its placeholder row,
                // leaving the loaded lists in place.
                mSearchText.setText("");
                if (mCategoriasSpinner != null) {
                    mCategoriasSpinner.setSelection(0);
                }

                if (mRegioesSpinner != null) {
                    mRegioesSpinner.setSelection(0);
                }

                if (mLocalidadesSpinner != null) {
                    mLocalidadesSpinner.setSelection(0);
                }
            }
        });

        mRegioesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Offline, the localities are rebuilt here from the shared list: a selected region
                // with tid "0" keeps all localities, otherwise only those whose parent equals the
                // region's tid.
                if (!NetworkConnection.isNetworkConnected(mContext)) {
                    mLocalidadesList.clear();
                    mLocalidadesList.add(0, new Localidade("0", mContext.getResources().getString(R.string.localidades), "-1", "0.0", "0.0"));
                    if ("0".equals(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid())) {
                        mLocalidadesList.addAll(ModelsController.getLocalidadesList());
                    } else {
                        for (int i = 0; i < ModelsController.getLocalidadesList().size(); i++) {
                            if (ModelsController.getLocalidadesList().get(i).getParent().equals(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid())) {
                                mLocalidadesList.add(ModelsController.getLocalidadesList().get(i));
                            }
                        }
                    }
                    // A new adapter is made on each change, so the locality selection goes back to
                    // the placeholder.
                    mLocalidadeAdapter = new LocalidadeAdapter(mContext, R.layout.row_spinners, R.id.text_title, mLocalidadesList);
                    mLocalidadeAdapter.setDropDownViewResource(R.layout.row_spinners);
                    mLocalidadesSpinner.setAdapter(mLocalidadeAdapter);
                }
                else {
                    // Online, the locality list is fetched only once per shared cache; later
                    // changes only filter it again.
                    if (ModelsController.getLocalidadesList().isEmpty()) {
                        LocalidadeRequester mLocalidadeRequester = new LocalidadeRequester(mContext, mLocalidade_callback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/devolver_localidades");
                        mLocalidadeRequester.execute();
                    } else {
                        populateLocalidadesSpinner();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Method to catch the creation of the options menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the search action while this screen is showing; the menu must already contain
        // action_search, as findItem is not checked for null here.
        menu.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Rebuilds the category list as the placeholder plus the shared list, e.g. 10 cached
     * categories give 11 rows, and spinner position 3 maps to shared index 2. It then starts the
     * region step of the load chain.
     */
    public void populateCategoriasSpinner() {
		mCategoriasList.clear();
        mCategoriasList.add(0, new Categoria("0", mContext.getResources().getString(R.string.categorias), -1));
        for (int i = 0; i < ModelsController.getCategoriasList().size(); i++) {
            mCategoriasList.add(ModelsController.getCategoriasList().get(i));
        }
        mCategoriaAdapter = new CategoriaAdapter(mContext, R.layout.row_spinners, R.id.text_title, mCategoriasList);
        mCategoriaAdapter.setDropDownViewResource(R.layout.row_spinners);
        mCategoriasSpinner.setAdapter(mCategoriaAdapter);
        mCategoriasSpinner.setEnabled(true);

        // Offline, regions come from the database; online, a request is sent only when the shared
        // region list is empty.
        if (!NetworkConnection.isNetworkConnected(mContext)) {
            ModelsController.getRegioesList().clear();
            ModelsController.getRegioesList().addAll(db.getAllRegioes());
            populateRegioesSpinner();
        }
        else {
            if (ModelsController.getRegioesList().isEmpty()) {
                RegiaoRequester mRegiaoRequester = new RegiaoRequester(mContext, this, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/devolver_regioes");
                mRegiaoRequester.execute();
                Log.e("###", mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/devolver_regioes");
            }
            else {
                populateRegioesSpinner();
            }
        }
	}

    /**
     * Rebuilds the region list like the category one and enables its spinner.
     */
    public void populateRegioesSpinner() {
		mRegioesList.clear();
        mRegioesList.add(0, new Regiao("0", mContext.getResources().getString(R.string.regioes), "-1", "0.0", "0.0"));
        for (int i = 0; i < ModelsController.getRegioesList().size(); i++) {
            mRegioesList.add(ModelsController.getRegioesList().get(i));
        }
        mRegiaoAdapter = new RegiaoAdapter(mContext, R.layout.row_spinners, R.id.text_title, mRegioesList);
        mRegiaoAdapter.setDropDownViewResource(R.layout.row_spinners);
        mRegioesSpinner.setAdapter(mRegiaoAdapter);
        mRegioesSpinner.setEnabled(true);

        // Only the offline path goes on to localities here, filling them from the database for
        // region "0"; online, the locality step is left to the region spinner's selection
        // listener.
        if (!NetworkConnection.isNetworkConnected(mContext)) {
            ModelsController.getLocalidadesList().clear();
            ModelsController.getLocalidadesList().addAll(db.getLocalitiesFromRegion("0"));
            populateLocalidadesSpinner();
            // If the database holds no localities, a network request is sent to fill them.
            if (ModelsController.getLocalidadesList().isEmpty()) {
                LocalidadeRequester mLocalidadeRequester = new LocalidadeRequester(mContext, mLocalidade_callback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/devolver_localidades");
                mLocalidadeRequester.execute();
            }
            else {
                populateLocalidadesSpinner();
            }
        }
	}

    /**
     * Filters the shared locality list by the selected region, using the same rule as the region
     * listener, and ends the load chain by closing the progress dialog.
     */
    public void populateLocalidadesSpinner() {
		mLocalidadesList.clear();
        mLocalidadesList.add(0, new Localidade("0", mContext.getResources().getString(R.string.localidades), "-1", "0.0", "0.0"));
        // The region list always holds at least the placeholder, so the selected position can be
        // looked up.
        if ("0".equals(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid())) {
            mLocalidadesList.addAll(ModelsController.getLocalidadesList());
        }
        else {
            for (int i = 0; i < ModelsController.getLocalidadesList().size(); i++) {
                if (ModelsController.getLocalidadesList().get(i).getParent().equals(mRegioesList.get(mRegioesSpinner.getSelectedItemPosition()).getTid())) {
                    mLocalidadesList.add(ModelsController.getLocalidadesList().get(i));
                }
            }
        }
		mLocalidadeAdapter = new LocalidadeAdapter(mContext, R.layout.row_spinners, R.id.text_title, mLocalidadesList);
		mLocalidadeAdapter.setDropDownViewResource(R.layout.row_spinners);
		mLocalidadesSpinner.setAdapter(mLocalidadeAdapter);
        mLocalidadesSpinner.setEnabled(true);
		// Checked because this method can run more than once per load, and the dialog may already
		// be closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

    @Override
    public void categoriasRequestSucceeded(String jsonResult) {
        // The shared list is cleared first, so when parsing throws, it is left empty and the chain
        // still goes on with an empty spinner.
        try {
            ModelsController.getCategoriasList().clear();
            CategoriaParser parser = new CategoriaParser(jsonResult);
            ModelsController.getCategoriasList().addAll(parser.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fresh list is handed with db to InsertCategoriasOnDB, which the offline path reads
        // back later, before the spinner is filled.
        new InsertCategoriasOnDB(db, ModelsController.getCategoriasList()).execute();
        populateCategoriasSpinner() ;
    }

    @Override
    public void regioesRequestSucceeded(String jsonResult) {
        // Same pattern as for categories: clear, parse, hand to InsertRegioesOnDB, then go on to
        // populateRegioesSpinner.
        try {
            ModelsController.getRegioesList().clear();
            RegiaoParser parser = new RegiaoParser(jsonResult);
            ModelsController.getRegioesList().addAll(parser.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new InsertRegioesOnDB(db, ModelsController.getRegioesList()).execute();
        populateRegioesSpinner();
    }

    @Override
    public void localidadeRequestSucceeded(String jsonResult) {
        // Same pattern again; the last step, populateLocalidadesSpinner, also closes the progress
        // dialog.
        try {
            ModelsController.getLocalidadesList().clear();
            LocalidadeParser parser = new LocalidadeParser(jsonResult);
            ModelsController.getLocalidadesList().addAll(parser.getItems());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new InsertLocalidadesOnDB(db, ModelsController.getLocalidadesList()).execute();
        populateLocalidadesSpinner();
    }

    @Override
    public void regioesRequestFailed(int requestStatusCode) {
        populateRegioesSpinner();
    }

    /**
     * A failed category request fills the spinner from whatever the shared list holds, so that the
     * chain goes on to the regions.
     */
    @Override
    public void categoriasRequestFailed(int requestStatusCode) {
        populateCategoriasSpinner();
    }

    @Override
    public void localidadeRequestFailed(int requestStatusCode) {
        populateLocalidadesSpinner();
    }

    @Override
    public void locationReceivedFromStalker(Location location) {
        // A null report falls back to Stalker's default position.
        if(location == null) {
            myLoc = Stalker.getInstance().getDefaultStalkerLocation();
            return;
        }
        // Positions outside longitude -31.390 to -5.008 or latitude 32.287 to 43.351 fall back to
        // the default: lon 2.35 and lat 48.85 fail on longitude, while lon -9.14 and lat 38.72
        // pass. Inside the box, Stalker's current location is taken rather than the argument.
        if(location.getLongitude() < -31.390 || location.getLongitude() > -5.008 || location.getLatitude() < 32.287 || location.getLatitude() > 43.351) {
            myLoc = Stalker.getInstance().getDefaultStalkerLocation();
        } else {
            myLoc = Stalker.getInstance().getCurrentLocation();
        }
    }

    @Override
    public void nullLocationReceivedFromStalker() {
        // Only tells the user; myLoc keeps its last value.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.nullLocation), Toast.LENGTH_LONG).show();
    }
}
