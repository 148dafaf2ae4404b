/*
 * Builds the slide-out navigation menu and passes the chosen entry to the host activity through
 * AppNavigationDispatcher. onCreateView captures the context and the host callback.
 * onActivityCreated restores the selected index and fills the adapter with one target screen per
 * entry. onListItemClick looks up that entry's target and dispatches it.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.SlideMenuAdapter;
import pt.solnonix.android.visitportugal.interfaces.AppNavigationDispatcher;

public class SlideMenuListFragment extends ListFragment{

	private Context mContext;

	/**
	 * Static, so every instance shares it and it outlives fragment recreation; it is also written
	 * to the saved state.
	 */
	private static int mSelectedIndex = 0;

	private AppNavigationDispatcher mCallback;
	private SlideMenuAdapter mSlideMenuAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		// The host activity must implement AppNavigationDispatcher, or this cast throws
		// ClassCastException.
		mCallback = (AppNavigationDispatcher) getActivity();

		View view = inflater.inflate(R.layout.slide_menu_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The index is restored only when saved state exists; otherwise the static value carries
		// over.
		if(savedInstanceState != null){
			mSelectedIndex = savedInstanceState.getInt("selectedIndex", 0);
		}

		getListView().setScrollingCacheEnabled(true);

		mSlideMenuAdapter = new SlideMenuAdapter(mContext);

		// Both branches below replace this plain Fragment, so it is never added to the menu.
		Fragment ff = new Fragment();

		if(mContext.getResources().getBoolean(R.bool.portrait_only)){
			ff = SearchFragment.newInstance(false);
		}else{
			ff = SearchTabletFragment.newInstance(false);
		}


		PackageManager pm = mContext.getPackageManager();


		mSlideMenuAdapter.addItem(getResources().getString(R.string.home), R.drawable.slide_menu_home_selection, new HomeFragment());
		mSlideMenuAdapter.addItem(getResources().getString(R.string.search), R.drawable.slide_menu_pesquisa_selection, ff);
		mSlideMenuAdapter.addItem(getResources().getString(R.string.near), R.drawable.slide_menu_perto_selection, PertoMimFragment.newInstance());
		// The augmented reality entry is added only on devices with a camera, so every later
		// entry's list position moves up by one on devices without one.
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			mSlideMenuAdapter.addItem(getResources().getString(R.string.augmentedReality), R.drawable.slide_menu_realidade_selection, new RealidadeAumentadaFragment());
		}
		mSlideMenuAdapter.addItem(getResources().getString(R.string.contents), R.drawable.slide_menu_conteudos_selection, MeusConteudosFragment.newInstance());
		mSlideMenuAdapter.addItem(getResources().getString(R.string.offlineContent), R.drawable.slide_menu_offline_selection, OfflineFragment.newInstance());
		mSlideMenuAdapter.addItem(getResources().getString(R.string.userAccount), R.drawable.slide_menu_conta_selection, ContaUtilizadorFragment.newInstance());


		setListAdapter(mSlideMenuAdapter);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("selectedIndex", mSelectedIndex);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// A null target disables touches on that row and leaves the stored selection unchanged.
		Object fragment = mSlideMenuAdapter.getItemCallback(position);
		if(fragment == null){
			v.setOnTouchListener(null);
		}else{
			mSelectedIndex = position;

			dispatchClickedOption(fragment);
		}
	}

	private void dispatchClickedOption(Object selectedOption){
		if(selectedOption != null){
			// An Activity target is launched through the dispatcher with an intent for its class.
			if(selectedOption instanceof Activity){
				Intent auxIntent = new Intent(mContext, selectedOption.getClass());

				mCallback.dispatchActivity(auxIntent);
			}else if(selectedOption instanceof Fragment){
			}

			mCallback.dispatchFragment((Fragment) selectedOption);
		}
	}
}
