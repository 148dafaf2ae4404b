/*
 * Shows the suggestions for one index, passed as an argument, as a ListView or a GridView; the
 * boolean resource portrait_only picks which one every time. When the device is online,
 * onCreateView starts a SugestaoRequester whose result arrives in sugestoesRequestSucceeded. That
 * method refills the shared ModelsController list, sorts it, saves it to the database and binds an
 * adapter. When offline, a progress bar is shown and getSugestoesFromDB fills the same shared
 * list, then calls sugestoesFromDBRequestSucceeded to hide the bar and rebind. Item clicks, wired
 * in onActivityCreated, read the clicked entry from that shared list by position.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.DetalheActivity;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.adapters.SugestoesAdapter;
import pt.solnonix.android.visitportugal.adapters.SugestoesGridAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.SugestoesFromDB;
import pt.solnonix.android.visitportugal.interfaces.SugestoesReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.SugestaoParser;
import pt.solnonix.android.visitportugal.requesters.InsertSugestoesOnDB;
import pt.solnonix.android.visitportugal.requesters.SugestaoRequester;
import pt.solnonix.android.visitportugal.requesters.getSugestoesFromDB;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

/**
 * Implements both result interfaces, so network results and database-load results come back to
 * this fragment's own methods.
 */
public class SugestoesFragment extends Fragment implements SugestoesReceiver, SugestoesFromDB{

	//interfaces
	private SugestoesReceiver callback = this;
	/**
	 * Both callback fields hold this fragment; they are handed to the requester and the database
	 * loader so their results reach the methods below.
	 */
	private SugestoesFromDB mSugestoesFromDbCallback = this;

	/**
	 * Holds the hosting activity, set in onCreateView; onActivityCreated and every callback read
	 * resources through it.
	 */
	private Context mContext;
    private SugestoesAdapter mSugestoesAdapter;
	private SugestoesGridAdapter mSugestoesGridAdapter;
	/**
	 * Only one of these two views is assigned, depending on portrait_only; the layout uses the
	 * single id sugestoes_list for either one.
	 */
	private ListView mSugestoesListView;
	private GridView mSugestoesGridView;
	private View view;
	/**
	 * Assigned only on the offline path, so it stays null when the data comes from the network.
	 */
	private ProgressBar progress;
	private TextView noResults;
	/**
	 * Created in onCreateView and closed in onDestroy; the requester callback and both database
	 * tasks use it in between.
	 */
	private DatabaseHelper db;


	/**
	 * Create a new instance of SugestoesFragment, providing "index"
	 * and "name" as arguments.
	 */
	public static SugestoesFragment newInstance(String index, String name) {
		// The index arrives as text and is stored as an int, e.g. "12" becomes 12; text that is
		// not a number makes Integer.parseInt throw NumberFormatException.
		SugestoesFragment f = new SugestoesFragment();

	    // Supply index and name input as arguments.
	    Bundle args = new Bundle();
	    args.putInt("index", Integer.parseInt(index));
	    args.putString("name", name);
	    f.setArguments(args);

	    return f;
	}
	public int getShownIndex() {
	    // Returns 0 when no index was stored; the fragment is expected to be built through
	    // newInstance so that its arguments exist.
	    return getArguments().getInt("index", 0);
	}
	public String getShownName() {
	    return getArguments().getString("name");
	}


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment, which hides the search
		// action.
		setHasOptionsMenu(true);

		view = inflater.inflate(R.layout.activity_sugestoes_fragment, container, false);

		// Sends one screen-view hit each time the view is created.
		Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Suggestion list");
        t.send(new HitBuilders.ScreenViewBuilder().build());
		
		mContext = getActivity();

		if(mContext.getResources().getBoolean(R.bool.portrait_only)) {
	        mSugestoesListView = (ListView) view.findViewById(R.id.sugestoes_list);
		}else {
	        mSugestoesGridView = (GridView) view.findViewById(R.id.sugestoes_list);
		}
		
		noResults = (TextView) view.findViewById(R.id.noResults);
		
		db = new DatabaseHelper(mContext);
		
		// With no connection, suggestions saved by an earlier online load for this index are read
		// from the database.
		if (!NetworkConnection.isNetworkConnected(mContext)) {
			progress = (ProgressBar) view.findViewById(R.id.sugestoes_list_progress);
			progress.setVisibility(View.VISIBLE);
			
	        // The list is emptied before the loader starts, so items from another index do not
	        // show; the loader refills this same list.
	        ModelsController.getSugestoesList().clear();
            new getSugestoesFromDB(db, mSugestoesFromDbCallback,getShownIndex()).execute();

	        if(mContext.getResources().getBoolean(R.bool.portrait_only)) {
		        // The adapter is bound at once to the list, which may still be empty;
		        // sugestoesFromDBRequestSucceeded binds a fresh adapter once loading ends.
		        mSugestoesAdapter = new SugestoesAdapter(mContext, R.layout.row_sugestoes_list, ModelsController.getSugestoesList());
		        mSugestoesListView.setAdapter(mSugestoesAdapter);    	        
	        }else {
		        mSugestoesGridAdapter = new SugestoesGridAdapter(mContext, R.layout.row_sugestoes_list, ModelsController.getSugestoesList());
		        mSugestoesGridView.setAdapter(mSugestoesGridAdapter);    	        
	        }
		}
		else {
			// The URL is two string resources, then "/api-pesquisa/sugestoes/", then the index;
			// for index 7 it ends in "/api-pesquisa/sugestoes/7".
			new SugestaoRequester(mContext, callback, mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/sugestoes/" + getShownIndex() ).execute();
		}
		return view;
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Expects the menu to contain action_search and hides it while this screen is shown.
		MenuItem item = menu.findItem(R.id.action_search);
		item.setVisible(false);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();
		
		//disable swiping the sliding menu open
		MainActivity.theSlideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// Sets the action bar title from the "name" argument on every resume.
		getActivity().getActionBar().setTitle(getShownName());

		getActivity().getActionBar().setIcon(R.drawable.action_menu_back_home_selection);


	}

	@Override
	public void onPause() {
		super.onPause(); 
		
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}
	@Override
	public void onDestroy() {
        // Closes the helper opened in onCreateView before the fragment is destroyed.
        db.closeDB();
		super.onDestroy();
		
	}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		// Runs after onCreateView, so mContext and whichever view portrait_only chose are already
		// set.
		if(mContext.getResources().getBoolean(R.bool.portrait_only)) {
			
	        mSugestoesListView.setClickable(true);

	        mSugestoesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	
	            	// The extras are position, id, title, description, url and image_url, all
	            	// taken from the shared list at the clicked position; the list order must
	            	// match the order the adapter shows.
	            	Intent intent = new Intent(mContext, DetalheActivity.class);
	            	intent.putExtra("position", position);
	            	intent.putExtra("id", ModelsController.getSugestoesList().get(position).getEntity_id());
	            	intent.putExtra("title", ModelsController.getSugestoesList().get(position).getTs_poi_nome());
	            	intent.putExtra("description", ModelsController.getSugestoesList().get(position).getTs_poi_descritivo());
	            	intent.putExtra("url", ModelsController.getSugestoesList().get(position).getUrl());
	            	intent.putExtra("image_url", ModelsController.getSugestoesList().get(position).getImageUrl());
	
	            	startActivity(intent);
	
	        	}
	        });
	        
		}else {
			
	        mSugestoesGridView.setClickable(true);

	        mSugestoesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	
	            	// Puts the same extras as the list branch, read the same way from the shared
	            	// list.
	            	Intent intent = new Intent(mContext, DetalheActivity.class);
	            	intent.putExtra("position", position);
	            	intent.putExtra("id", ModelsController.getSugestoesList().get(position).getEntity_id());
	            	intent.putExtra("title", ModelsController.getSugestoesList().get(position).getTs_poi_nome());
	            	intent.putExtra("description", ModelsController.getSugestoesList().get(position).getTs_poi_descritivo());
	            	intent.putExtra("url", ModelsController.getSugestoesList().get(position).getUrl());
	            	intent.putExtra("image_url", ModelsController.getSugestoesList().get(position).getImageUrl());
	
	            	startActivity(intent);
	
	        	}
	        });
			
		}

    }
	@Override
	public void sugestoesRequestSucceeded(String output) {
		try 
	    {

			// Clears the list and deletes the stored suggestions for this index before parsing; if
			// parsing throws, the list stays empty and the no-results message is shown below.
			ModelsController.getSugestoesList().clear();
			db.deleteAllSugestoesFromExpeiencia(getShownIndex());

			SugestaoParser parser = new SugestaoParser(output);
			ModelsController.getSugestoesList().addAll(parser.getItems());
            
	    } 
	    catch (JSONException e) {
	        e.printStackTrace();
	    }  
		
        
		// An empty result only shows the message; no adapter is bound and nothing is saved.
		if(ModelsController.getSugestoesList().isEmpty()) {
        	noResults.setText(mContext.getResources().getString(R.string.noResults));
			noResults.setVisibility(View.VISIBLE);
		}
		else {
        	 // highest priority first, then by name
        	 Collections.sort(ModelsController.getSugestoesList(), new Comparator<Object>() {
 				@Override
 				public int compare(Object o1, Object o2) {
 					Sugestao p1 = (Sugestao) o1;
 					Sugestao p2 = (Sugestao) o2;
 					// Priorities are parsed with Double.valueOf, so a priority of "2.5" sorts
 					// before "1", and equal priorities fall back to comparing names;
 					// String.valueOf turns a null name into "null" before that comparison.
 					if(Double.valueOf(p1.getItm_field_prioridade_sugestao()) > Double.valueOf(p2.getItm_field_prioridade_sugestao()))
 						return -1;
 		        	else if (Double.valueOf(p1.getItm_field_prioridade_sugestao()) < Double.valueOf(p2.getItm_field_prioridade_sugestao()))
 						return 1;
 		        	else 
 						return String.valueOf(p1.getTs_poi_nome()).compareTo(String.valueOf(p2.getTs_poi_nome()));
 				}
 			});

			// Saves the new suggestions for this index so the offline path can read them later;
			// started once sorted, as it reads the shared list from another thread.
			new InsertSugestoesOnDB(db,getShownIndex()).execute();

	        // A new adapter is bound to the sorted list, so the rows appear in priority order.
	        if(mContext.getResources().getBoolean(R.bool.portrait_only)) {
		        mSugestoesAdapter = new SugestoesAdapter(mContext, R.layout.row_sugestoes_list, ModelsController.getSugestoesList());
		        mSugestoesListView.setAdapter(mSugestoesAdapter);    	        
	        }else {
		        mSugestoesGridAdapter = new SugestoesGridAdapter(mContext, R.layout.row_sugestoes_list, ModelsController.getSugestoesList());
		        mSugestoesGridView.setAdapter(mSugestoesGridAdapter);    	        
	        }
		}
	}
	@Override
	public void sugestoesRequestFailed(int statusCode) {
    	// The status code is not used; any failure shows the same no-results text and leaves the
    	// list as it was.
    	noResults.setText(mContext.getResources().getString(R.string.noResults));
		noResults.setVisibility(View.VISIBLE);

		
	}
	@Override
	public void sugestoesFromDBRequestSucceeded() {
		// The null check is needed because only the offline branch of onCreateView assigns the
		// progress bar.
		if(progress != null)
			progress.setVisibility(View.GONE);
		
		if(ModelsController.getSugestoesList().isEmpty()) {
        	noResults.setText(mContext.getResources().getString(R.string.noResults));
			noResults.setVisibility(View.VISIBLE);
		}
		else {
	        // Replaces the adapter bound in onCreateView with one built over the newly loaded
	        // list.
	        if(mContext.getResources().getBoolean(R.bool.portrait_only)) {
		        mSugestoesAdapter = new SugestoesAdapter(mContext, R.layout.row_sugestoes_list, ModelsController.getSugestoesList());
		        mSugestoesListView.setAdapter(mSugestoesAdapter);    	        
	        }else {
		        mSugestoesGridAdapter = new SugestoesGridAdapter(mContext, R.layout.row_sugestoes_list, ModelsController.getSugestoesList());
		        mSugestoesGridView.setAdapter(mSugestoesGridAdapter);    	        
	        }
		}
	}
	/**
	 * A failed database load changes nothing, so the progress bar and the empty list stay as they
	 * are.
	 */
	@Override
	public void sugestoesFromDBRequestFailed() {
		
	}

}
