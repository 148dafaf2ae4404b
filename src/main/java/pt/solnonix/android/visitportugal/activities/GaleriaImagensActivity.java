/*
 * Shows a swipeable gallery of the image URLs passed in the "images" extra, opening at the
 * "position" extra. onCreate attaches an ImageGalleryAdapter to the ViewPager. loadGallery then
 * adds one ImageView per URL, each loaded through ImageRequester. With no URLs, a single
 * placeholder page is shown instead. Analytics hits are sent on create, start and stop.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.ImageGalleryAdapter;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;
import pt.solnonix.android.visitportugal.utilities.app.AndroidApplication;
import pt.solnonix.android.visitportugal.utilities.eyecandy.ViewPagerDepthPageTransformer;

public class GaleriaImagensActivity extends FragmentActivity {

	private Context mContext;
	private ViewPager mViewPager;
	private ArrayList<String> mImages;
	private ImageGalleryAdapter mGalleryAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galeria_imagens);
		
		mContext = this;
		
		Tracker t = ((AndroidApplication) getApplication()).getTracker();
		t.setScreenName("Image Gallery");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		Intent intent = getIntent();
		// The "images" list is required, and its size decides between the real gallery and the
		// placeholder page.
		mImages = intent.getStringArrayListExtra("images");
		int position = intent.getIntExtra("position", 0);
		
		mViewPager = (ViewPager) findViewById(R.id.poi_image_view_pager);
		mGalleryAdapter = new ImageGalleryAdapter();
		mViewPager.setAdapter(mGalleryAdapter);
		
		int gallerySize = mImages.size();
		if (gallerySize>0){
			// The depth transition is set only when there are real pages. setCurrentItem runs
			// after loadGallery so that the requested page exists.
			mViewPager.setPageTransformer(true, new ViewPagerDepthPageTransformer());
			loadGallery(gallerySize);
			mViewPager.setCurrentItem(position);
		} else {
			ImageView defaultImg = new ImageView(mContext);
	        defaultImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_photo_principal));
	        // A placeholder page at index 0 keeps the pager non-empty when no images were passed.
	        mGalleryAdapter.addView(defaultImg,0);
	        mGalleryAdapter.notifyDataSetChanged();
		}			
	}
	
	private void loadGallery(int gallerySize) {
		
		// The size limits come from the pager's layout params, so every image uses the same
		// bounds. The static setters must run before the DisplayImage calls in the loop.
		int imgWidth = mViewPager.getLayoutParams().width;
		int imgHeight =  mViewPager.getLayoutParams().height;
		
		ImageRequester.setContext(mContext);
		ImageRequester.setMaxWidth(imgWidth);
		ImageRequester.setMaxHeight(imgHeight);
		ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
		
		for (int i=0;i<gallerySize;i++) {
			
			ImageView imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			ImageRequester.DisplayImage(mImages.get(i), imgView);
	        
	        // Each view is added at index i in URL order, so page i shows mImages.get(i).
	        // notifyDataSetChanged runs after every single addition.
	        mGalleryAdapter.addView(imgView,i);
	        mGalleryAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // EasyTracker's start and stop calls bracket the visible period, alongside the Tracker hit
	    // sent in onCreate.
	    EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
}
