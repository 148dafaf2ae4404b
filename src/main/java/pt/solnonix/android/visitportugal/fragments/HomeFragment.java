/*
 * Shows the list of experiences on the home screen, as a list on phone layouts or a grid
 * otherwise, and opens a suggestions fragment for the tapped one. The experiences live in the
 * shared list held by ModelsController, which the adapter wraps directly. onCreateView fills that
 * list from the local database when offline, reuses it when already filled, or starts an
 * ExperienciaRequester whose reply arrives in experienciaRequestSucceeded or
 * experienciaRequestFailed. A successful reply replaces both the shared list and the stored rows,
 * then sorts by weight. onActivityCreated wires taps, a scroll-to-top bar and bottom padding,
 * relying on the views found in onCreateView.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.adapters.ExperienciaAdapter;
import pt.solnonix.android.visitportugal.classes.NetworkConnection;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.ExperienciaReceiver;
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.parsers.ExperienciaParser;
import pt.solnonix.android.visitportugal.requesters.ExperienciaRequester;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.logs.Alerts;

public class HomeFragment extends Fragment implements ExperienciaReceiver {
	
	private ListView mList;
	private GridView mGrid;
	private Context mContext;
	private DatabaseHelper db;
	private View view;
	/**
	 * The fragment itself, handed to the requester so the reply comes back to the two
	 * ExperienciaReceiver methods below.
	 */
	private ExperienciaReceiver callback = this;
	private ExperienciaAdapter adapter;
	/**
	 * Bar shown once the user scrolls past the first row; tapping it jumps back to the top.
	 */
	private RelativeLayout layout;
	private TextView noResults;
	
	/**
	 * Converts dp to pixels with rounding: at density 2.0, 16 dp gives 16 * 2.0 + 0.5 = 32.5,
	 * truncated to 32 px; at 1.5, 24.5 gives 24.
	 */
	public int convert_dp_to_px(int dp_value){
		float scale = getResources().getDisplayMetrics().density;
		int padding_in_px = (int) (dp_value * scale + 0.5f);
		return padding_in_px;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu so the search action reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.activity_home_fragment, container, false);
		mContext = getActivity();
		
		// Verify the type of layout
        if(getResources().getBoolean(R.bool.portrait_only)){
        	// Both layouts use the same id, exp_list, cast to a ListView or GridView by the
        	// portrait_only flag; only the matching field is set.
        	mList = (ListView) view.findViewById(R.id.exp_list);
        }else{
        	mGrid = (GridView) view.findViewById(R.id.exp_list);
        }
        
        Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Home");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        
        layout = (RelativeLayout) view.findViewById(R.id.layout_up);
        noResults = (TextView) view.findViewById(R.id.noResults);
        
        TextView toUp = (TextView) view.findViewById(R.id.toUp);
        // A failure while setting the background is printed and ignored, leaving the view as
        // inflated.
        try{
        	toUp.setBackgroundResource(R.drawable.pull_up_text_color_home_selection);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // Opened here once, as the view may be created again from the back stack, and closed in
        // onDestroy; experienciaRequestSucceeded also writes through it.
        if (db == null)
        	db = new DatabaseHelper(mContext);
        if(!NetworkConnection.isNetworkConnected(mContext)){
        	
        	// Offline: the shared list is refilled from the database and sorted by ascending
        	// weight, the same order a fresh download gets.
        	ModelsController.getExperienciasList().clear();
        	ModelsController.getExperienciasList().addAll(db.getAllExperiencias());
			
			Collections.sort(ModelsController.getExperienciasList(), new Comparator<Object>(){
		
				@Override
				public int compare(Object obj1, Object obj2) {
					Experiencia p1 = (Experiencia) obj1;
					Experiencia p2 = (Experiencia) obj2;
					
					// Three-way comparison of weights, e.g. 3 against 7 gives -1, so lighter items
					// come first; equal weights keep their order because Collections.sort is
					// stable.
					return ((p1.getWeight() < p2.getWeight()) ? -1
							: (p1.getWeight() > p2.getWeight()) ? 1
							: 0);
				}
			});
		
			adapter = new ExperienciaAdapter(mContext, R.layout.row_exp_list, ModelsController.getExperienciasList());
			
			if(getResources().getBoolean(R.bool.portrait_only)){
				// An empty stored list gets the no-results text instead of an adapter.
				if(!ModelsController.getExperienciasList().isEmpty()){
					mList.setAdapter(adapter);
	        	}else{
	        		noResults.setText(mContext.getResources().getString(R.string.noResults));
	        		noResults.setVisibility(View.VISIBLE);
	        	}
				
            }else{
            	if(!ModelsController.getExperienciasList().isEmpty()){
            		mGrid.setAdapter(adapter);
	        	}else{
	        		noResults.setText(mContext.getResources().getString(R.string.noResults));
	        		noResults.setVisibility(View.VISIBLE);
	        	}
				
            }
        }else{
        	
        	// Online: download only when the shared list is still empty; otherwise the list
        	// already held by ModelsController is shown again without a request.
        	if(ModelsController.getExperienciasList().isEmpty()){
            	
            	//GET EXPERIENCIAS REQUEST
                new ExperienciaRequester(mContext, callback, mContext.getResources().getString(R.string.urlVisit)+mContext.getResources().getString(R.string.language)+"/api-pesquisa/devolver_experiencias").execute();
            	
            }else{
            	
            	adapter = new ExperienciaAdapter(mContext, R.layout.row_exp_list, ModelsController.getExperienciasList());
            	
            	if(getResources().getBoolean(R.bool.portrait_only)){
                	mList.setAdapter(adapter);
				}else{
					mGrid.setAdapter(adapter);
				}
            	
            }
        }
        
		return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Verify the type of layout
        if(getResources().getBoolean(R.bool.portrait_only)){
        
	        mList.setClickable(true);
	        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
	        	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id){
					
					// The position indexes the shared list, which is the list the adapter shows,
					// so the tapped row's id and name go to SugestoesFragment. On phones it is
					// added over this fragment with a back-stack entry, so Back returns here.
					Fragment fr = SugestoesFragment.newInstance(ModelsController.getExperienciasList().get(position).getId(), ModelsController.getExperienciasList().get(position).getName());
					getFragmentManager().beginTransaction().add(R.id.activity_main, fr).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	        	}
			});
	        
	        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
	    		@Override
	    		public void onScrollStateChanged(AbsListView view, int firstVisibleItem) {
	    			
	    		}

	    		@Override
	    		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    			
	    			// Example: first visible 5, 4 visible, 9 in total gives 9, the end of the
	    			// list, so the bottom padding becomes the bar's height plus 2 px and the last
	    			// row can scroll clear of the bar.
	    			int currentLastItem = firstVisibleItem + visibleItemCount;
	    			// The bar appears once the first row has scrolled away; back at the top it
	    			// hides and the bottom padding resets to zero, horizontal padding staying 16
	    			// dp.
	    			if(firstVisibleItem != 0){
	    				layout.setVisibility(View.VISIBLE);
	    			}else{
	    				layout.setVisibility(View.GONE);
	    				mList.setPadding(convert_dp_to_px(16), 0, convert_dp_to_px(16), 0);
	    			}
	    				
	    			if(currentLastItem == totalItemCount){
	    				mList.setPadding(convert_dp_to_px(16), 0, convert_dp_to_px(16), (layout.getHeight()+2));
	    			}
	    		}
	    	});
	        
	        layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mList.setSelection(0);
				}
			});
	        
		}else{
			mGrid.setClickable(true);
			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
	        	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
					Fragment fr = SugestoesFragment.newInstance(ModelsController.getExperienciasList().get(position).getId(), ModelsController.getExperienciasList().get(position).getName());
	                FragmentTransaction ft = getFragmentManager().beginTransaction();
	                // The grid replaces this fragment instead of adding over it, still with a
	                // back-stack entry.
	                ft.replace(R.id.activity_main, fr);
	                ft.addToBackStack(null);
	            	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	                ft.commit();
	        	}
			});
			
			mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
	    		@Override
	    		public void onScrollStateChanged(AbsListView view, int firstVisibleItem) {
	    			
	    		}

	    		@Override
	    		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    			
	    			// Same visibility and padding rules as the list.
	    			int currentLastItem = firstVisibleItem + visibleItemCount;
	    			if(firstVisibleItem != 0){
	    				layout.setVisibility(View.VISIBLE);
	    			}else{
	    				layout.setVisibility(View.GONE);
		    			mGrid.setPadding(convert_dp_to_px(16), 0, convert_dp_to_px(16), 0);
	    			}
	    			if(currentLastItem == totalItemCount){
	    				mGrid.setPadding(convert_dp_to_px(16), 0, convert_dp_to_px(16), (layout.getHeight()+2));
	    			}
	    				
	    		}
	    	});
			
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGrid.setSelection(0);
				}
			});
			
		}
		
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Search replaces the main area with the phone or tablet search fragment without a back-stack
	 * entry; the superclass result is returned for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fr;
	    switch (item.getItemId()) {
	        case R.id.action_search:
	        	if(mContext.getResources().getBoolean(R.bool.portrait_only)){
	        		fr = SearchFragment.newInstance(false);
	            }else{
	            	fr = SearchTabletFragment.newInstance(false);
	            }
	        	FragmentTransaction ft = getFragmentManager().beginTransaction();
	            ft.replace(R.id.activity_main, fr);
	        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            ft.commit();
	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, then restores this screen's action-bar title and icon, since other
		// fragments such as the account screen set their own.
		MainActivity.theSlideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_home_fragment));
		getActivity().getActionBar().setIcon(R.drawable.menu_home_selection);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop for the host activity's analytics session.
		EasyTracker.getInstance(mContext).activityStart(getActivity());
	}
	
	@Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(mContext).activityStop(getActivity());
    }
	
	@Override
	public void onDestroy() {
        // Closes the database opened in onCreateView.
        db.closeDB();
        super.onDestroy();
    }
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
	public void experienciaRequestSucceeded(String response){
		
		try {
			// The list and stored rows are cleared before parsing; if parsing throws, both stay
			// empty and the no-results text is shown.
			ModelsController.getExperienciasList().clear();
			db.deleteAllExperiencias();
			ExperienciaParser parser = new ExperienciaParser(response);
			ModelsController.getExperienciasList().addAll(parser.getItems());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Every parsed item is written to the database so the offline path can show it later.
		for(int i=0;i<ModelsController.getExperienciasList().size();i++){
			db.createExperiencia(ModelsController.getExperienciasList().get(i));
		}
		
		Collections.sort(ModelsController.getExperienciasList(), new Comparator<Object>(){
			
			@Override
			public int compare(Object obj1, Object obj2) {
				Experiencia p1 = (Experiencia) obj1;
				Experiencia p2 = (Experiencia) obj2;
				
				return ((p1.getWeight() < p2.getWeight()) ? -1
						: (p1.getWeight() > p2.getWeight()) ? 1
						: 0);
			}
		});
		
		adapter = new ExperienciaAdapter(mContext, R.layout.row_exp_list, ModelsController.getExperienciasList());
		if(getResources().getBoolean(R.bool.portrait_only)){

			if(!ModelsController.getExperienciasList().isEmpty()){
        		mList.setAdapter(adapter);				
        	}else{
        		noResults.setText(mContext.getResources().getString(R.string.noResults));
        		noResults.setVisibility(View.VISIBLE);
        	}
			
        }else{

			if(!ModelsController.getExperienciasList().isEmpty()){
				mGrid.setAdapter(adapter);
			}else{
				noResults.setText(mContext.getResources().getString(R.string.noResults));
				noResults.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	@Override
	public void experienciaRequestFailed(int requestStatusCode) {
		// Statuses 400, 403, 404 and 500 each get their own message; any other code gets the
		// generic error.
		switch (requestStatusCode) {
		case 400:
			Alerts.showDialog(mContext, R.string.server_error_400);
			break;
		case 403:
			Alerts.showDialog(mContext, R.string.server_error_403);
			break;
		case 404:
			Alerts.showDialog(mContext, R.string.server_error_404);
			break;
		case 500:
			Alerts.showDialog(mContext, R.string.server_error_500);
			break;
		default:
			Alerts.showDialog(mContext, R.string.genericError);
			break;
		}
	}
	
}
