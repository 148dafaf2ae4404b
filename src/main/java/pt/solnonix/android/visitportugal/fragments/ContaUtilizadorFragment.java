/*
 * Shows the user-account menu, as a list on phone layouts or a grid otherwise, chosen by the
 * portrait_only resource flag. onCreateView inflates the layout, reports a screen view and finds
 * whichever view that flag selects. onResume then reads the saved token, picks the logged-in or
 * logged-out labels, and attaches a fresh adapter and click listener. Item positions 0 to 3 open
 * login or logout, language change, reset and the user's comments. The search action swaps the
 * main content area for a search fragment.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.IdiomaChangeActivity;
import pt.solnonix.android.visitportugal.activities.LogoutActivity;
import pt.solnonix.android.visitportugal.activities.MeusComentariosActivity;
import pt.solnonix.android.visitportugal.activities.ResetActivity;
import pt.solnonix.android.visitportugal.activities.WebViewLoginActivity;
import pt.solnonix.android.visitportugal.adapters.ContaUtilizadorAdapter;
import pt.solnonix.android.visitportugal.adapters.ContaUtilizadorTabletAdapter;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

public class ContaUtilizadorFragment extends Fragment {
	
	private Context mContext;
	/**
	 * Copy of the "token" preference taken in onResume; the click listeners read this copy, so a
	 * login finished elsewhere is seen only after the next resume.
	 */
	private String token;
	/**
	 * Only one of mListView and mGridView is set, by the portrait_only flag; onResume tests the
	 * same flag, so the other one stays null.
	 */
	private ListView mListView;
	private GridView mGridView;
	private View view;
	private ContaUtilizadorAdapter mAdapter;
	private ContaUtilizadorTabletAdapter mTabletAdapter;
	/**
	 * Row labels for the list or grid; which array is loaded depends on whether a token is stored.
	 */
	private String[] mItems;
	/**
	 * Description texts, passed only to the tablet adapter; the same array is loaded whether or
	 * not a token exists.
	 */
	private String[] mItems2;
	private SharedPreferences settings;
	
	/**
	 * Factory giving an instance with an empty argument bundle; the fragment reads no arguments.
	 */
	public static ContaUtilizadorFragment newInstance() {
		ContaUtilizadorFragment fr = new ContaUtilizadorFragment();
        Bundle args = new Bundle();
        fr.setArguments(args);
        return fr;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.activity_conta_utilizador_fragment, container, false);
		mContext = getActivity();
		
		setHasOptionsMenu(true);
		
		// Reports a "User account" screen view through the application's shared analytics tracker
		// each time the view is created.
		Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
		t.setScreenName("User account");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		if(mContext.getResources().getBoolean(R.bool.portrait_only)){
			mListView = (ListView) view.findViewById(R.id.contaUserList);
        }else{
        	mGridView = (GridView) view.findViewById(R.id.contaUserGrid);
        }
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_conta_utilizador_fragment));
		getActivity().getActionBar().setIcon(R.drawable.menu_conta_selection);
		
		// Reread on every resume so that returning from the login or logout activity rebuilds the
		// items for the new state; a missing token reads as empty and counts as logged out.
		settings = mContext.getSharedPreferences("preffs", 0);
		
		token = settings.getString("token", "");
		if(!token.equals("")){
			mItems2 = mContext.getResources().getStringArray(R.array.contaUser_desc_tablet);
			mItems = mContext.getResources().getStringArray(R.array.contaUserListWithLogin);
		}else{
			mItems2 = mContext.getResources().getStringArray(R.array.contaUser_desc_tablet);
			mItems = mContext.getResources().getStringArray(R.array.contaUserList);
		}
		
		if(mContext.getResources().getBoolean(R.bool.portrait_only)){
			
			mAdapter = new ContaUtilizadorAdapter(mContext, R.layout.row_conta_user, mItems);
	        mListView.setAdapter(mAdapter);
	        
	        mListView.setClickable(true);
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
	        		// Position 0 is login when no token is stored and logout otherwise. The
	        		// fragment is first replaced by a new instance, so the rebuilt screen is what
	        		// shows when the launched activity returns.
	        		if(position == 0){
	        			getFragmentManager().beginTransaction().replace(R.id.activity_main, new ContaUtilizadorFragment()).commit();
	        			if(token.equals("")){
							Intent intent = new Intent(mContext, WebViewLoginActivity.class);
							// Login URL is the urlVisit string, then the language string, then
							// "/api-pesquisa/mobile_login", loaded in the web-view login activity.
							intent.setData(Uri.parse(mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/mobile_login"));
							startActivity(intent);
							
						}else{
							Intent intent = new Intent(mContext, LogoutActivity.class);
	        				startActivity(intent);
						}
	        		}
	        		if(position == 1){
	        			Intent intent = new Intent(mContext, IdiomaChangeActivity.class);
	        			startActivity(intent);
	        		}
	        		if(position == 2){
	        			Intent intent = new Intent(mContext, ResetActivity.class);
	        			startActivity(intent);
	        		}
	        		if(position == 3){
	        			Intent intent = new Intent(mContext, MeusComentariosActivity.class);
	        			// Flag telling the comments activity it was opened from this screen.
	        			intent.putExtra("fromUserAccount",true);
	        			startActivity(intent);
	        		}
			
	        	}
	        });
        	
		}else{
			// The grid branch repeats the list branch, except that its adapter also gets the
			// description texts.
			mTabletAdapter = new ContaUtilizadorTabletAdapter(mContext, R.layout.row_conta_user, mItems, mItems2);
	        mGridView.setAdapter(mTabletAdapter);
	        
	        mGridView.setClickable(true);
	        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
	        		if(position == 0){
	        			getFragmentManager().beginTransaction().replace(R.id.activity_main, new ContaUtilizadorFragment()).commit();
	        			if(token.equals("")){
	        				Intent intent = new Intent(mContext, WebViewLoginActivity.class);
							intent.setData(Uri.parse(mContext.getResources().getString(R.string.urlVisit) + mContext.getResources().getString(R.string.language) + "/api-pesquisa/mobile_login"));
							startActivity(intent);
							
						}else{
							Intent intent = new Intent(mContext, LogoutActivity.class);
	        				startActivity(intent);
						}
	        		}
	        		if(position == 1){
	        			Intent intent = new Intent(mContext, IdiomaChangeActivity.class);
	        			startActivity(intent);
	        		}
	        		if(position == 2){
	        			Intent intent = new Intent(mContext, ResetActivity.class);
	        			startActivity(intent);
	        		}
	        		if(position == 3){
	        			Intent intent = new Intent(mContext, MeusComentariosActivity.class);
	        			intent.putExtra("fromUserAccount",true);
	        			startActivity(intent);
	        		}
	        	}
	        });	
    	
		}	
			
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }
	
	/**
	 * Only the search item is handled: the main area is replaced by the phone or tablet search
	 * fragment without a back-stack entry, and the superclass result is still returned for every
	 * item.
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
}
