/*
 * Shows the loaded points of interest and the user's position on a tile map, and opens a detail
 * screen when a point's popup button is pressed. onCreateView inflates the layout, reports a
 * screen view to analytics and reads the current location, falling back to the tracker's default
 * location. onActivityCreated then builds the map controller, loads the pin bitmaps, adds the user
 * marker and the points, and centres the map, so it depends on the context and location set
 * earlier. Each point's map Poi is stored back on its PontoInteresse, and the touch callbacks find
 * the matching list entry by comparing those Poi references. The options menu switches to the list
 * screen or opens a search screen.
 */
package pt.solnonix.android.visitportugal.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pt.qualevel.ipmaps.controllers.IpMapViewController;
import pt.qualevel.ipmaps.interfaces.IpMapViewTouchesResponder;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.layers.poislayer.PoiTouchEventsResponder;
import pt.qualevel.ipmaps.layers.popuplayer.PopUpButtonPressedInterface;
import pt.qualevel.ipmaps.tilecache.TileCacheServer;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.interfaces.AppNavigationDispatcher;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;
import pt.solnonix.android.visitportugal.stalker.Stalker;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;

public class PertoMimMapFragment extends Fragment implements PoiTouchEventsResponder, PopUpButtonPressedInterface, IpMapViewTouchesResponder {

	private RelativeLayout mIpMapsLayout; // main layout tied to this fragment
	private ImageView mImageViewMyLocation;
	private IpMapViewController mMapViewController; // controller object to interact with IpMapView object
	/**
	 * Pin for an unselected point; every touch callback first resets all points to this bitmap.
	 */
	private Bitmap myPin;
	/**
	 * Pin for the one point last tapped; it replaces myPin on that point only.
	 */
	private Bitmap myPin_selected;
	private Bitmap myLocation;
	/**
	 * Kept so addUserLocationToMap can remove an earlier user marker before adding a new one.
	 */
	private Poi myLocationPoi = null;
	/**
	 * Read once in onCreateView; the centring code and the location button use this same snapshot
	 * and never refresh it.
	 */
	private Location myLoc;
	private Context mContext;
	private AppNavigationDispatcher mAppNavigationDispatcherCallback;

	/**
	 * The arguments bundle is empty; it is set only so the fragment always has one.
	 */
	public static PertoMimMapFragment newInstance() {
		PertoMimMapFragment f = new PertoMimMapFragment();
		Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mContext = getActivity();
		// The host activity must implement AppNavigationDispatcher, or this cast throws
		// ClassCastException.
		mAppNavigationDispatcherCallback = (AppNavigationDispatcher) getActivity();

		//Track app trought Google Analytics
		Tracker t = ((AndroidApplication) getActivity().getApplication()).getTracker();
		t.setScreenName("Map");
		t.send(new HitBuilders.ScreenViewBuilder().build());


		mIpMapsLayout = (RelativeLayout) inflater.inflate(R.layout.activity_perto_mim_map_fragment, null);
		mImageViewMyLocation = (ImageView) mIpMapsLayout.findViewById(R.id.ipmaps_my_location_img_view);

		setHasOptionsMenu(true);

		// Prefers the live location and uses the default only when the live one is null; myLoc can
		// still be null if the default is null, which onActivityCreated checks.
		myLoc = Stalker.getInstance().getCurrentLocation();
		if(myLoc == null){
			myLoc = Stalker.getInstance().getDefaultStalkerLocation();
		}
		return mIpMapsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ipmaps_lib_default_img);
		// The resource ids tell the controller which views inside the balloon layout hold the
		// image, title, snippet, website, email and button.
		mMapViewController = new IpMapViewController(mContext, defaultIcon, null, 
				R.layout.ipmaps_lib_balloon_overlay, 
				R.id.balloon_detail_image, 
				R.id.balloon_item_title,
				R.id.balloon_item_snippet,
				R.id.balloon_item_website,
				R.id.balloon_item_email,
				R.id.balloon_button);
		// The map is drawn inside the FrameLayout of the layout inflated in onCreateView, so
		// onCreateView must run first.
		mMapViewController.setWindowedInsideThisView((FrameLayout)mIpMapsLayout.findViewById(R.id.ipmaps_view));
		mMapViewController.setPoiTouchesResponder(this);
		mMapViewController.setTouchesResponder(this);
		mMapViewController.setTileCacheServer(TileCacheServer.BASE);
		myPin = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_mapa_default);
		myPin_selected = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_mapa_selected);

		myLocation = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.my_location);

		// The user marker is added before the points, and the map is centred only after both are
		// on the layer.
		addUserLocationToMap();

		addPontosInteresseToMap();


		// CENTER MAP
		if (myLoc != null) { // user location
			// Zoom 12 gives the wider starting view; the location button below zooms in further to
			// 15.
			mMapViewController.setMapCenter((float)myLoc.getLatitude(), (float)myLoc.getLongitude(), 12);
		} else { // default (lisbon) location
			Toast.makeText(mContext, mContext.getResources().getString(R.string.nullLocation), Toast.LENGTH_LONG).show();
			mMapViewController.setMapCenter(38.71143f, -9.13788f, 12);
		}

		// CALLBACK TO MY LOCATION BUTTON
		mImageViewMyLocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(myLoc != null){
					mMapViewController.setMapCenter((float)myLoc.getLatitude(), (float)myLoc.getLongitude(), 15);

				}

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().getActionBar().setTitle(getResources().getString(R.string.title_activity_perto_mim));
		getActivity().getActionBar().setIcon(R.drawable.menu_perto_selection);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Group 1, order 0; the item always appears as an action icon and takes the list route in
		// onOptionsItemSelected.
		MenuItem shareOptionItem = menu.add(1,R.id.action_list, 0, getResources().getString(R.string.see_in_list));
		shareOptionItem.setIcon(R.drawable.action_menu_see_in_list);

		shareOptionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		// This fragment does not add action_search itself, so this case runs only for a search
		// item that is present in the menu.
		case R.id.action_search:

			FragmentTransaction ft;
			Fragment fragment;

			// The portrait_only boolean resource chooses the phone search fragment or the tablet
			// one.
			if(mContext.getResources().getBoolean(R.bool.portrait_only)){
				fragment = SearchFragment.newInstance(false);
			}else{
				fragment = SearchTabletFragment.newInstance(false);
			}

			ft =  getFragmentManager().beginTransaction();
			ft.replace(R.id.activity_main, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

			break;

		case R.id.action_list:

			Fragment frag = PertoMimFragment.newInstance();

			// The host activity performs the switch to the list fragment through the dispatcher
			// interface.
			mAppNavigationDispatcherCallback.dispatchFragment(frag);

			break;
		}

		// Both handled cases still fall through to the superclass result instead of returning true
		// themselves.
		return super.onOptionsItemSelected(item);
	}

	/** 
	 * Este metodo adiciona os Pontos de Interesse ao layer da Activity Mapa. 
	 * 
	 */
	public void addPontosInteresseToMap() {
		// percorre a lista de pontos de interesses para permitir , posteriormente, adicioná-los ao mapa da Activity Mapa
		for (PontoInteresse pontoInteresse : ModelsController.getPontosInteresseList()) {

			Spanned description;
			String spanned_string;

			// The description is HTML, so it is converted to styled text before it is measured and
			// cut.
			description= Html.fromHtml(pontoInteresse.getTs_poi_descritivo());
			// Keeps at most 140 characters and always appends "...": a 200-character text gives
			// its first 140 plus "...", and a 50-character text gives all 50 plus "...".
			spanned_string = description.subSequence(0, description.length()>=140?140:description.length()).toString()+"...";

			// The popup text joins the shortened description, website and email on separate lines;
			// the Poi is stored on the model so the touch handlers can later match it by
			// reference.
			pontoInteresse.setPoi(new Poi(Double.valueOf(pontoInteresse.getLatitude()),Double.valueOf(pontoInteresse.getLongitude()),false, true, pontoInteresse.getTs_poi_nome(), spanned_string+"\n"+pontoInteresse.getTs_poi_website()+"\n"+pontoInteresse.getTs_poi_email(),pontoInteresse.getTs_poi_website(),pontoInteresse.getTs_poi_email(), myPin, null, mContext,this));
			// Routes the popup button press back to popUpDetailRequest.
			pontoInteresse.getPoi().setPopUpCallback(this);
			mMapViewController.addPoiToPoisLayer(pontoInteresse.getPoi());
		}

	}

	/** 
	 * Adiciona a localizacao do utilizador
	 * 
	 * 
	 */
	private void addUserLocationToMap() { // adiciona itens que representam a localizacao do utilizador (poi e circulo)
		// When no location is known, neither the marker nor the accuracy circle is added.
		if(myLoc != null){
			// Removes an existing marker first so repeated calls leave only one user marker on the
			// layer.
			if(myLocationPoi != null){
				mMapViewController.removePoiFromPoisLayer(myLocationPoi);
				myLocationPoi = null;
			}
			// The snippet shows the reported accuracy in metres; for example, an accuracy of 20.0
			// shows the accuracy label followed by "20.0m".
			myLocationPoi = new Poi(myLoc.getLatitude(), myLoc.getLongitude(), false, true, 
					mContext.getResources().getString(R.string.ipMapsUserLocation), mContext.getResources().getString(R.string.ipMapsUserLocationAccuracy)+" "+myLoc.getAccuracy()+"m", myLocation, mContext);
			mMapViewController.addPoiToPoisLayer(myLocationPoi);
			// Draws a circle centred on the user and sized by the reported accuracy, using two
			// translucent colours with alpha 25 and 75 out of 255.
			mMapViewController.addCircleToFreeDraw((float)myLoc.getLatitude(), (float)myLoc.getLongitude(), myLoc.getAccuracy(), true, Color.argb(25, 42, 85, 175), true, Color.argb(75, 0, 35, 105));
		}
	}

	@Override
	public void popUpDetailRequest(Poi callerPoi) {
		// count becomes the index in the shared list of the point whose Poi is the same object as
		// callerPoi.
		int count=0;
		for (PontoInteresse pontoInteresse : ModelsController.getPontosInteresseList()) {
			if(pontoInteresse.getPoi()==callerPoi){
				break;
			}
			count++;
		}
		Intent intent = new Intent(mContext, PertoMimDetailActivity.class);
		if(intent!=null){

			// The detail screen receives that list index plus copies of the entry's fields, so it
			// can work without looking up the model again.
			intent.putExtra("position",count);
			intent.putExtra("id", ModelsController.getPontosInteresseList().get(count).getEntity_id());
			intent.putExtra("distance", ModelsController.getPontosInteresseList().get(count).getDistance());
			intent.putExtra("name", ModelsController.getPontosInteresseList().get(count).getTs_poi_nome());
			intent.putExtra("description", ModelsController.getPontosInteresseList().get(count).getTs_poi_descritivo());
			intent.putExtra("bundle", ModelsController.getPontosInteresseList().get(count).getBundle());
			intent.putExtra("bundle_name", ModelsController.getPontosInteresseList().get(count).getBundle_name());
			intent.putExtra("latitude", ModelsController.getPontosInteresseList().get(count).getLatitude());
			intent.putExtra("longitude", ModelsController.getPontosInteresseList().get(count).getLongitude());
			intent.putExtra("image_url", ModelsController.getPontosInteresseList().get(count).getSs_imagem_destaque());
			intent.putExtra("telefone", ModelsController.getPontosInteresseList().get(count).getTs_poi_telefone());
			intent.putExtra("website", ModelsController.getPontosInteresseList().get(count).getTs_poi_website());
			intent.putExtra("email", ModelsController.getPontosInteresseList().get(count).getTs_poi_email());
			intent.putExtra("morada", ModelsController.getPontosInteresseList().get(count).getTs_poi_morada());
			startActivity(intent);	      
		}
	}

	@Override
	public void popUpDoubleTouch(Poi callerPoi) {
	}

	@Override
	public void popUpLongTouch(Poi callerPoi) {
	}

	@Override
	public void singleTouchEventOnPoi(Poi poi,int xInWindowScreenCoordinates,int yInWindowScreenCoordinates,float longitude,float latitude, float lonCoordMercator, float latCoordMercator) {
		// Writes a fixed message to the error log on every tap of a point.
		Log.e("#####","HAHAHAHAHAHAHAH");
		// Looks up the tapped point's list index by Poi identity, as popUpDetailRequest does.
		int count=0;
		for (PontoInteresse pontoInteresse : ModelsController.getPontosInteresseList()) {
			if(pontoInteresse.getPoi()==poi){
				break;
			}
			count++;
		}
		// The user's own marker is on the layer but not in the list, so no entry matches it.
		PontoInteresse pp=count<ModelsController.getPontosInteresseList().size()?ModelsController.getPontosInteresseList().get(count):null;

		// All pins are reset before the tapped one is highlighted, so only one point appears
		// selected at a time.
		for (PontoInteresse pontoInteresse : ModelsController.getPontosInteresseList()) {
			pontoInteresse.getPoi().setIconBitmap(myPin);
		}
		if(pp==null){
			return;
		}
		pp.getPoi().setIconBitmap(myPin_selected);
		// ImageRequester is set up through static setters, so the context, size limits and
		// placeholder must all be set before DisplayImage is called.
		ImageRequester.setContext(mContext);
		// The image is limited to the size given in the popup image view's layout params.
		ImageRequester.setMaxWidth(poi.getDetailImageView().getLayoutParams().width);
		ImageRequester.setMaxHeight(poi.getDetailImageView().getLayoutParams().height);
		ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
		ImageRequester.DisplayImage(pp.getSs_imagem_pesquisa(), poi.getDetailImageView());
		// The popup image view is made visible once the image request has been started.
		poi.setDetailImageViewVisibility(true);
	}

	@Override
	public void longTouchEventOnPoi(Poi poi,int xInWindowScreenCoordinates,int yInWindowScreenCoordinates,float longitude,float latitude, float lonCoordMercator, float latCoordMercator) {
	}

	@Override
	public void moveEventOnPoi(Poi poi,float newLongitude,float newLatitude) {
	}

	@Override
	public void ipMapsLongPress(int xInWindowScreenCoordinates,int yInWindowScreenCoordinates,float longitude,float latitude, float lonCoordMercator, float latCoordMercator) {
	}

	@Override
	public void ipMapsSingleTouch(int xInWindowScreenCoordinates,int yInWindowScreenCoordinates,float longitude,float latitude, float lonCoordMercator, float latCoordMercator) {
		// A tap on empty map space clears the selection by putting the default pin back on every
		// point.
		for (PontoInteresse pontoInteresse : ModelsController.getPontosInteresseList()) {
			pontoInteresse.getPoi().setIconBitmap(myPin);
		}
	}

}
