/*
 * Shows points of interest near the user, filtered by a category spinner, as a list on
 * portrait-only configurations or a grid otherwise. Categories come from the shared
 * ModelsController cache, from a web request when online with an empty cache, or from the local
 * database when offline; every path ends by filling the spinner. Choosing a spinner entry clears
 * the shared point list. It then either requests nearby points from the web using the current or
 * default location, or reads cached points from the database. Web results are sorted by distance,
 * shown, and written back to the database so the offline path can find them later.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.adapters.CategoriaAdapter;
import pt.solnonix.android.visitportugal.adapters.PontoInteresseAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.AppNavigationDispatcher;
import pt.solnonix.android.visitportugal.interfaces.CategoriasFromDb;
import pt.solnonix.android.visitportugal.interfaces.CategoriasReceiver;
import pt.solnonix.android.visitportugal.interfaces.PoisFromDB;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.Categoria;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.parsers.CategoriaParser;
import pt.solnonix.android.visitportugal.parsers.PontoInteresseParser;
import pt.solnonix.android.visitportugal.requesters.CategoriaRequester;
import pt.solnonix.android.visitportugal.requesters.InsertCategoriasOnDB;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.requesters.getCategoriasFromDB;
import pt.solnonix.android.visitportugal.requesters.getPoisFromDB;
import pt.solnonix.android.visitportugal.requesters.insertPois;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.stalker.interfaces.IStalkerReport;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Acts as the receiver for every asynchronous task it starts, as well as for location reports from
 * Stalker. The task results arrive through the interface callbacks below, which all read and write
 * the static lists held by ModelsController.
 */
public class PertoMimFragment extends Fragment implements IStalkerReport, SugestoesReceiver,
		CategoriasReceiver, CategoriasFromDb, PoisFromDB, poiToDBReceiver {

	private AppNavigationDispatcher mAppNavigationDispatcherCallback;
	private Context mContext;
	private GridView mPerto_mim_grid;
	private ListView mPerto_mim_list;
	private Spinner mPerto_mim_spinner;
	private CategoriaAdapter mCategoriasAdapter;
	/**
	 * Static, so the selected spinner position is shared by every instance and outlives a
	 * recreated fragment even when no saved state is passed back.
	 */
	private static int mCurCheckPosition = 0;
	private PontoInteresseAdapter mAdapter;
	private ProgressBar progress;
	private RelativeLayout layout;
	private AlertDialog alertD;
	private View alertDialog;
	private LayoutInflater layoutInflater;
	/**
	 * Id of the category whose points are being shown. The placeholder entry uses "0", and that is
	 * also the key under which fetched points are stored and read back offline.
	 */
	private String mCurrentCategoriaChecked = "0";
	/**
	 * These fields alias this fragment under each callback interface and are handed to the
	 * requesters and database tasks.
	 */
	private SugestoesReceiver callback = this;
	private CategoriasReceiver mCategoriasCallback = this;
	private CategoriasFromDb mCatFromdb = this;
	private PoisFromDB mPoisFromdb = this;
	private poiToDBReceiver mPoisToDBCallback = this;
	private DatabaseHelper db;
	/**
	 * Always starts with the placeholder entry at index 0, followed by the filtered categories, so
	 * spinner positions index straight into it.
	 */
	private ArrayList<Categoria> mCategoriasList = new ArrayList<Categoria>();
	private View view;
	private TextView noResults;
	private insertPois mInsertPoisTask;

	/**
	 * The arguments bundle is empty; the fragment takes no parameters.
	 */
	public static PertoMimFragment newInstance() {
		PertoMimFragment f = new PertoMimFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.activity_perto_mim_fragment, container, false);
		// The activity is kept as the context for resources, requests and adapters for the rest of
		// the fragment's life.
		mContext = this.getActivity();
		
		// Get tracker.
	    Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
	    // Set screen name.
	    t.setScreenName("Close by");
	    // Send a screen view.
	    t.send(new HitBuilders.ScreenViewBuilder().build());
		
		// The host activity must implement AppNavigationDispatcher, otherwise this cast throws
		// ClassCastException.
		mAppNavigationDispatcherCallback = (AppNavigationDispatcher) getActivity();
		
		// Location updates from now on arrive in locationReceivedFromStalker or
		// nullLocationReceivedFromStalker until onDestroy unregisters them.
		Stalker.getInstance().askStalkerToReportUpdates(mContext, this);
		// Both widgets share one view id, so exactly one of the list and the grid is ever
		// non-null. Every later access repeats this same portrait_only check to pick the right
		// one.
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			mPerto_mim_list = (ListView) view.findViewById(R.id.perto_mim_list);
		} else {
			mPerto_mim_grid = (GridView) view.findViewById(R.id.perto_mim_list);
		}
		mPerto_mim_spinner = (Spinner) view.findViewById(R.id.perto_mim_spinner);
		layout = (RelativeLayout) view.findViewById(R.id.layout_up);
		TextView toUpText = (TextView) view.findViewById(R.id.toUp);
		noResults = (TextView) view.findViewById(R.id.noResults);
		// A failure to set the background is only logged, so the view is still built.
		try {
			toUpText.setBackgroundResource(R.drawable.pull_up_text_perto_mim_selection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = new DatabaseHelper(mContext);
		
		// Offline, categories come from the database and arrive in
		// categoriasFromDBRequestSucceeded. Online, the web is asked only when the shared cache is
		// empty; otherwise the cached list is used right away.
		if (!NetworkConnection.isNetworkConnected(mContext)) {
			new getCategoriasFromDB(db, mCatFromdb).execute();
		} else {
			if (ModelsController.getCategoriasList().isEmpty()) {
				// The endpoint is urlVisit followed by the language string. The response is
				// handled in categoriasRequestSucceeded.
				new CategoriaRequester(
						mContext,
						mCategoriasCallback,
						mContext.getResources().getString(R.string.urlVisit)
								+ mContext.getResources().getString(
										R.string.language)
								+ "/api-pesquisa/devolver_categorias").execute();
				
			}
			else {
				// The spinner is made visible only once categories are available. The same
				// placeholder-plus-filter build is repeated in populateCategoriasSpinner and
				// categoriasFromDBRequestSucceeded.
				mPerto_mim_spinner.setVisibility(View.VISIBLE);
				mCategoriasList = new ArrayList<Categoria>();
				mCategoriasList.add(0, new Categoria("0",
						mContext.getResources().getString(R.string.categorias),
						-1));
				for (Categoria cat : ModelsController.getCategoriasList()) {
					if (!"578".equals(cat.getId()) && !"574".equals(cat.getId()) && !"489".equals(cat.getId())) { // skip excluded categories
						mCategoriasList.add(cat);
					}
				}
				
				mCategoriasAdapter = new CategoriaAdapter(
						mContext,
						R.layout.row_spinners, R.id.text_title,
						mCategoriasList);
				
				mCategoriasAdapter.setDropDownViewResource(R.layout.row_spinners);
				mPerto_mim_spinner.setAdapter(mCategoriasAdapter);
			}
		}
		// Without this the fragment's onCreateOptionsMenu is never called and the map action does
		// not appear.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved position takes precedence over the static value left by an earlier instance.
		if (savedInstanceState != null) {
			mCurCheckPosition = savedInstanceState.getInt("curChoice");
		}
		// The restored position determines which category the selection listener set up below
		// loads.
		mPerto_mim_spinner.setSelection(mCurCheckPosition);

		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			mPerto_mim_list.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// lastItem is one past the last visible row. For example, with first 5 and
					// visible 4, lastItem is 9, and if total is 9 the list is at its end.
					int lastItem = firstVisibleItem + visibleItemCount;
					// The scroll-to-top bar appears once the first row has scrolled out of view.
					// Back at the top, the bar is hidden and the extra padding is removed.
					if (firstVisibleItem != 0) {
						layout.setVisibility(View.VISIBLE);
					} else {
						layout.setVisibility(View.GONE);
						mPerto_mim_list.setPadding(0, 0, 0, 0);
					}
					if (lastItem == totalItemCount) {
						// At the end of the list, bottom padding equal to the bar's height plus 2
						// pixels leaves room below the last row.
						mPerto_mim_list.setPadding(0, 0, 0, layout.getHeight() + 2);
					}
				}
			});
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumping to the top is only done for the list; in grid mode a tap on the bar does
				// nothing.
				if (getResources().getBoolean(R.bool.portrait_only)) {
					mPerto_mim_list.setSelection(0);
				}
			}
		});

		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			mPerto_mim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the shared ModelsController list directly. This works
					// because the adapter was built on that same list, so the rows and the list
					// entries line up.
					Intent intent = new Intent(mContext,
							PertoMimDetailActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("id", ModelsController
							.getPontosInteresseList().get(position)
							.getEntity_id());
					intent.putExtra("distance", ModelsController
							.getPontosInteresseList().get(position)
							.getDistance());
					intent.putExtra("name", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_nome());
					intent.putExtra("description", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_descritivo());
					intent.putExtra("bundle", ModelsController
							.getPontosInteresseList().get(position).getBundle());
					intent.putExtra("bundle_name", ModelsController
							.getPontosInteresseList().get(position).getBundle_name());
					intent.putExtra("latitude", ModelsController
							.getPontosInteresseList().get(position)
							.getLatitude());
					intent.putExtra("longitude", ModelsController
							.getPontosInteresseList().get(position)
							.getLongitude());
					intent.putExtra("image_url", ModelsController
							.getPontosInteresseList().get(position)
							.getSs_imagem_destaque());
					intent.putExtra("telefone", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_telefone());
					intent.putExtra("website", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_website());
					intent.putExtra("email", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_email());
					intent.putExtra("morada", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_morada());
					// The tid list travels as a string array list under the key "ttid".
					intent.putStringArrayListExtra("ttid", ModelsController
							.getPontosInteresseList().get(position).getTid());
					startActivity(intent);
				}
			});
		} else {
			mPerto_mim_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Grid variant of the same detail launch, reading the tapped point from the
					// shared list by position.
					Intent intent = new Intent(mContext,
							PertoMimDetailActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("id", ModelsController
							.getPontosInteresseList().get(position)
							.getEntity_id());
					intent.putExtra("distance", ModelsController
							.getPontosInteresseList().get(position)
							.getDistance());
					intent.putExtra("name", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_nome());
					intent.putExtra("description", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_descritivo());
					intent.putExtra("bundle", ModelsController
							.getPontosInteresseList().get(position).getBundle());
					intent.putExtra("bundle_name", ModelsController
							.getPontosInteresseList().get(position).getBundle_name());
					intent.putExtra("latitude", ModelsController
							.getPontosInteresseList().get(position)
							.getLatitude());
					intent.putExtra("longitude", ModelsController
							.getPontosInteresseList().get(position)
							.getLongitude());
					intent.putExtra("image_url", ModelsController
							.getPontosInteresseList().get(position)
							.getSs_imagem_destaque());
					intent.putExtra("telefone", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_telefone());
					intent.putExtra("website", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_website());
					intent.putExtra("email", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_email());
					intent.putExtra("morada", ModelsController
							.getPontosInteresseList().get(position)
							.getTs_poi_morada());
					intent.putStringArrayListExtra("ttid", ModelsController
							.getPontosInteresseList().get(position).getTid());
					startActivity(intent);
				}
			});
		}

		mPerto_mim_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Stored in the static field so that onSaveInstanceState and a later
						// instance restore this choice.
						mCurCheckPosition = position;
						String category_id;
						// Position 0 is the placeholder "categorias" entry, whose id is "0"
						// anyway; any other position reads its id from mCategoriasList, which
						// backs the spinner's adapter.
						if (position != 0) {
							category_id = mCategoriasList.get(position).getId();
						} else {
							category_id = "0";
						}
						mCurrentCategoriaChecked = category_id;
						// The old points are dropped and the adapter is detached before the new
						// load, so rows from the previous category are not shown while the request
						// runs.
						ModelsController.getPontosInteresseList().clear();
						if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
							mPerto_mim_list.setAdapter(null);
						} else {
							mPerto_mim_grid.setAdapter(null);
						}

						if (NetworkConnection.isNetworkConnected(mContext)) {
							
							// The request path is category/0/0/longitude/latitude/50/0/0/dist,
							// with longitude before latitude. For example, category "0" at
							// longitude -9.14 and latitude 38.72 gives
							// .../pois/0/0/0/-9.14/38.72/50/0/0/dist.
							if (Stalker.getInstance().getCurrentLocation() != null) {
								new SugestaoRequester(
										mContext,
										callback,
										mContext.getResources().getString(
												R.string.urlVisit)
												+ mContext
														.getResources()
														.getString(
																R.string.language)
												+ "/api-pesquisa/pois/"
												+ category_id
												+ "/0/0/"
												+ Stalker
														.getInstance()
														.getCurrentLocation()
														.getLongitude()
												+ "/"
												+ Stalker
														.getInstance()
														.getCurrentLocation()
														.getLatitude()
												+ "/50/0/0/dist").execute();
							} else if(Stalker.getInstance().getCurrentLocation() == null) {
								/* Parte relativa ao pedido de localizacao */
								layoutInflater = LayoutInflater.from(mContext);

								// Reuses a confirm-dialog layout: the description and the yes and
								// no buttons are hidden, and only the neutral button is shown.
								alertDialog = layoutInflater.inflate(
										R.layout.apagar_meus_conteudos_alert_dialog, null,
										false);
								alertD = new AlertDialog.Builder(mContext).create();

								TextView title = (TextView) alertDialog
										.findViewById(R.id.title);
								TextView description = (TextView) alertDialog
										.findViewById(R.id.description);
								Button yes_button = (Button) alertDialog
										.findViewById(R.id.confirm);
								Button no_button = (Button) alertDialog
										.findViewById(R.id.back);
								Button neutral_button = (Button) alertDialog
										.findViewById(R.id.neutral);
								RelativeLayout neutralLayout = (RelativeLayout) alertDialog
										.findViewById(R.id.neutral_layout);

								
								title.setText(mContext.getResources()
										.getString(R.string.nullLocation));
								description.setVisibility(View.GONE);
								yes_button.setVisibility(View.GONE);
								no_button.setVisibility(View.GONE);
								neutralLayout.setVisibility(View.VISIBLE);
								
								// Copied into a final local so the anonymous click listener can
								// capture the category chosen at this moment.
								final String chosen_category_id = category_id;
								
								neutral_button
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {	
										// On confirmation the dialog is dismissed and points are
										// requested around Stalker's default location instead,
										// using the same URL shape as above.
										alertDialog = null;
										alertD.dismiss();
										new SugestaoRequester(
												mContext,
												callback,
												mContext.getResources().getString(
														R.string.urlVisit)
														+ mContext
																.getResources()
																.getString(
																		R.string.language)
														+ "/api-pesquisa/pois/"
														+ chosen_category_id
														+ "/0/0/"
														+ Stalker
																.getInstance()
																.getDefaultStalkerLocation()
																.getLongitude()
														+ "/"
														+ Stalker
																.getInstance()
																.getDefaultStalkerLocation()
																.getLatitude()
														+ "/50/0/0/dist").execute();
									}
								});

								alertD.setView(alertDialog);
								alertD.show();
							}
						} else {
							// The progress bar is only shown on this offline path;
							// poisFromDBRequestSucceeded hides it again.
							progress = (ProgressBar) PertoMimFragment.this.view
									.findViewById(R.id.perto_mim_list_progress);
							progress.setVisibility(View.VISIBLE);
							ArrayList<String> arr = new ArrayList<String>();
							arr.add(mCurrentCategoriaChecked);
							
							// Reads the points cached under the current category, which is the key
							// insertPois used when storing web results; the result arrives in
							// poisFromDBRequestSucceeded.
							new getPoisFromDB(db, mPoisFromdb,
									mCurrentCategoriaChecked, "").execute();

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds a map action that is always shown in the action bar and handled in
		// onOptionsItemSelected.
		MenuItem shareOptionItem = menu.add(1, R.id.action_map, 0, getResources()
				.getString(R.string.see_in_map));
		shareOptionItem.setIcon(R.drawable.action_menu_see_in_map);
		shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Replaces the main container with the phone or tablet search fragment, chosen by the same
		// portrait_only flag as the list and grid.
		case R.id.action_search:
			Fragment fragment;
			if (mContext.getResources()
					.getBoolean(R.bool.portrait_only)) {
				fragment = SearchFragment
						.newInstance(false);
      } else {
				fragment = SearchTabletFragment
						.newInstance(false);
      }
			 FragmentTransaction ft =
			 getFragmentManager()
			 .beginTransaction();
			 ft.replace(R.id.activity_main, fragment);
			 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			 ft.commit();
			break;
			
		case R.id.action_map:
			// Navigation to the map is delegated to the host activity through the dispatcher
			// interface.
			Fragment fragment2 = PertoMimMapFragment
				.newInstance();
			mAppNavigationDispatcherCallback.dispatchFragment(fragment2);
			break;

		default:
			break;
		}
		// Every branch falls through to the superclass result, so this method never returns true
		// on its own.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "curChoice", the key that onActivityCreated reads back.
		outState.putInt("curChoice", mCurCheckPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the action bar title and icon every time the fragment returns to the foreground,
		// because the host may have changed them.
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.title_activity_perto_mim));
		getActivity().getActionBar().setIcon(R.drawable.menu_perto_selection);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Closes the database used by the loading and saving tasks and stops location reports to
		// this fragment.
		db.closeDB();
		Stalker.getInstance().removeStalkerReportUpdates();
		super.onDestroy();
	}
	
	@Override
	public void nullLocationReceivedFromStalker() {
		Toast.makeText(mContext, mContext.getResources().getString(R.string.nullLocation), Toast.LENGTH_LONG).show();
	}

	@Override
	public void locationReceivedFromStalker(Location location) {		
		// Each new location re-requests points for the current category around that location. The
		// spinner check skips the request when the view has not been built yet.
		if (NetworkConnection.isNetworkConnected(mContext)) {
			if (mPerto_mim_spinner != null) {
				new SugestaoRequester(mContext, callback, mContext
						.getResources().getString(R.string.urlVisit)
						+ mContext.getResources().getString(R.string.language)
						+ "/api-pesquisa/pois/" + mCurrentCategoriaChecked
						+ "/0/0/" + location.getLongitude() + "/"
						+ location.getLatitude() + "/50/0/0/dist").execute();

			}
		}
	}

	@Override
	public void sugestoesRequestSucceeded(String response) {
		try {
			// The list is cleared before parsing, so a JSONException leaves it empty; the empty
			// list then leads to the no-results text and an empty insert.
			ModelsController.getPontosInteresseList().clear();
			PontoInteresseParser parser = new PontoInteresseParser(response);
			ModelsController.getPontosInteresseList().addAll(parser.getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Sorts in ascending order of distance. Ties return 0, and Collections.sort is stable, so
		// points at equal distance keep the server's order; for example, 3.2, 0.8, 1.5 becomes
		// 0.8, 1.5, 3.2.
		Collections.sort(ModelsController.getPontosInteresseList(), new Comparator<Object>() {
		    public int compare(Object o1, Object o2) {
		        PontoInteresse p1 = (PontoInteresse) o1;
		        PontoInteresse p2 = (PontoInteresse) o2;
		        return Double.valueOf(p1.getDistance()) < Double.valueOf(p2.getDistance()) ? -1 : Double.valueOf(p1.getDistance()) > Double.valueOf(p2.getDistance()) ? 1 : 0;
		    }
		});

		// The adapter wraps the shared list itself, which is what lets the item click listeners
		// index into ModelsController by position.
		mAdapter = new PontoInteresseAdapter(
					mContext, R.layout.row_perto_mim_list,
					ModelsController.getPontosInteresseList());

		// With results the no-results text is hidden and the adapter attached; otherwise the
		// no-results text is shown and the list or grid stays detached.
		if (mContext.getResources().getBoolean(R.bool.portrait_only)) {
			if (!ModelsController.getPontosInteresseList()
				.isEmpty()) {
			
				noResults.setVisibility(View.GONE);
				mPerto_mim_list.setAdapter(mAdapter);
			}
			else {
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		} else {
			if (!ModelsController.getPontosInteresseList()
					.isEmpty()) {

				noResults.setVisibility(View.GONE);
				mPerto_mim_grid.setAdapter(mAdapter);
			} else {
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		}
		
		
		// Stores the fetched points under the current category so the offline spinner path can
		// read them back; the result is reported to poiToDBRequestSucceeded or
		// poiToDBRequestFailed.
		mInsertPoisTask = new insertPois(
				db, ModelsController
						.getPontosInteresseList(),
				mCurrentCategoriaChecked, mPoisToDBCallback);
		mInsertPoisTask.execute();
		
	}

	@Override
	public void sugestoesRequestFailed(int requestStatusCode) {
		
	}

	/**
	 * Rebuilds the spinner contents from the shared category cache, always putting the placeholder
	 * at index 0 so that spinner positions match mCategoriasList indexes. The list is cleared in
	 * place rather than replaced.
	 */
	public void populateCategoriasSpinner() {
		mCategoriasList.clear();
		mCategoriasList.add(0, new Categoria("0",
				mContext.getResources().getString(R.string.categorias),
				-1));
		for (Categoria cat : ModelsController.getCategoriasList()) {
			if (!"578".equals(cat.getId()) && !"574".equals(cat.getId()) && !"489".equals(cat.getId())) { // skip excluded categories
				mCategoriasList.add(cat);
			}
		}
		
		mCategoriasAdapter = new CategoriaAdapter(
				mContext,
				R.layout.row_spinners, R.id.text_title,
				mCategoriasList);
		mCategoriasAdapter.setDropDownViewResource(R.layout.row_spinners);
		mPerto_mim_spinner.setAdapter(mCategoriasAdapter);
	}
	
	@Override
	public void categoriasRequestSucceeded(String response) {
		try {
			// Database categories are deleted only once the response has parsed. If it fails to
			// parse, the stored categories stay and the cache is left empty, so the spinner shows
			// only the placeholder.
			ModelsController.getCategoriasList().clear();
			CategoriaParser parser = new CategoriaParser(response);
			ModelsController.getCategoriasList().addAll(
					parser.getItems());
			db.deleteAllCategoria();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPerto_mim_spinner.setVisibility(View.VISIBLE);

		// Persists the fresh categories so the offline path in onCreateView can read them later.
		new InsertCategoriasOnDB(db, ModelsController
				.getCategoriasList()).execute();

		populateCategoriasSpinner();
	}
	
	@Override
	public void categoriasRequestFailed(int requestStatusCode) {
	}

	@Override
	public void categoriasFromDBRequestSucceeded() {
		// Called after getCategoriasFromDB has filled the shared cache from the database; builds
		// the spinner from it in the same way as populateCategoriasSpinner.
		mPerto_mim_spinner.setVisibility(View.VISIBLE);
		
		mCategoriasList = new ArrayList<Categoria>();
		mCategoriasList.add(0, new Categoria("0",
				mContext.getResources().getString(R.string.categorias),
				-1));
		for (Categoria cat : ModelsController.getCategoriasList()) {
			if (!"578".equals(cat.getId()) && !"574".equals(cat.getId()) && !"489".equals(cat.getId())) { // skip excluded categories
				mCategoriasList.add(cat);
			}
		}
		
		mCategoriasAdapter = new CategoriaAdapter(
				mContext,
				R.layout.row_spinners, R.id.text_title,
				mCategoriasList);
		mCategoriasAdapter.setDropDownViewResource(R.layout.row_spinners);
		mPerto_mim_spinner.setAdapter(mCategoriasAdapter);
		
	}

	@Override
	public void categoriasFromDBRequestFailed() {
		
	}

	
	@Override
	public void poisFromDBRequestSucceeded() {
		// The adapter wraps the shared list that getPoisFromDB filled for the current category.
		mAdapter = new PontoInteresseAdapter(mContext, R.layout.row_perto_mim_list, ModelsController.getPontosInteresseList());
		
		if (getResources().getBoolean(R.bool.portrait_only)) {
			if (!ModelsController.getPontosInteresseList()
				.isEmpty()) {
				// As on the web path, the no-results text is hidden when there are results, so it
				// does not linger from an earlier empty load.
				noResults.setVisibility(View.GONE);
				mPerto_mim_list.setAdapter(mAdapter);
			} else {
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
		} else {			
			if (!ModelsController.getPontosInteresseList().isEmpty()) {
				noResults.setVisibility(View.GONE);
				mPerto_mim_grid.setAdapter(mAdapter);
			} else {
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
				
		}
		// progress is null unless the offline spinner path has run at least once.
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	@Override
	public void poisFromDBRequestFailed() {
		// Only the no-results text is hidden; the progress bar shown before the read is left as it
		// is.
		if (noResults != null)
			noResults.setVisibility(View.GONE);
		
	}

	@Override
	public void poiToDBRequestSucceeded(String response) {
	}

	@Override
	public void poiToDBRequestFailed(int requestStatusCode) {
		
	}

}
