package pt.qualevel.ipmaps.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pt.qualevel.ipmaps.interfaces.IpMapViewTouchesResponder;
import pt.qualevel.ipmaps.interfaces.IpMapViewZoomResponder;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.IpLayer;
import pt.qualevel.ipmaps.layers.freedrawlayer.FreeDrawLayer;
import pt.qualevel.ipmaps.layers.maplayer.MapLayer;
import pt.qualevel.ipmaps.layers.poislayer.Poi;
import pt.qualevel.ipmaps.layers.poislayer.PoiTouchEventsResponder;
import pt.qualevel.ipmaps.layers.poislayer.PoisLayer;
import pt.qualevel.ipmaps.layers.popuplayer.PopUpsLayer;
import pt.qualevel.ipmaps.tilecache.TileCache;
import pt.qualevel.ipmaps.tilecache.TileCacheServer;
import pt.qualevel.ipmaps.utilities.MathHelper;
import pt.qualevel.ipmaps.utilities.app.AppConstants;
import pt.qualevel.ipmaps.utilities.gestures.IScaleGesture;
import pt.qualevel.ipmaps.utilities.gestures.ScaleGestureDetector;
import pt.qualevel.ipmaps.utilities.logs.L;
import pt.solnonix.android.visitportugal.R;

/**
 *This class handles the display of the map
 */
public class IpMapView extends View{

	/**
	 * Layers handling
	 */
	private final int MAP_LAYER_INDEX 		= 0;
	private final int FREE_DRAW_LAYER_INDEX = 1;
	private final int POIS_LAYER_INDEX 		= 2;
	private final int POPUP_LAYER_INDEX 	= 3;
	private boolean mTouchEnabled = true;

	/**
	 * The most recently constructed view; each constructor overwrites it and gesture callbacks
	 * pass it to the layers.
	 */
	private static IpMapView mInstance;
	/**
	 * Pixel point zooms are anchored to. The view center is the default; a pinch moves it to the
	 * pinch center.
	 */
	private static int mScaleCenterPx;
	private static int mScaleCenterPy;

	/**
	 * Scale factor handling
	 */
	public static double additiveZoom=0, scaleFactor;

	/**
	 * Start-up center used until bounds exist; WGS84 degrees passed to IpBounds along with the
	 * view size.
	 */
	private double mInitialLeft = 0, mInitialTop = 0, mInitialScale = 0,
			mInitialResolution = 0, mDefaultCenterLat = 38.71178, mDefaultCenterLon = -9.137238;

	/**
	 * Map view context reference
	 */
	private final Context mContext;

	/**
	 * Tile resolution and zoom
	 */
	private float  mResolution; 

	/**
	 * Zoom limits index TileCache.RESOLUTIONS_ARRAY, so they must stay within that array's range;
	 * mMaxZoomOut is the lowest allowed zoom and mMaxZoomIn the highest.
	 */
	private int mZoom, mViewHalfWidth, mViewHalfHeight, mMaxZoomOut = 3, mMaxZoomIn = 18,
			mDefaultZoom  = 6;

	/**
	 * Map bounds width and height
	 */
	public static int mapViewWidth, mapViewHeight;

	/**
	 * Map bounds
	 */
	private IpBounds mBounds;

	/**
	 * Map layers
	 */
	private List<IpLayer> mLayers;

	/**
	 * Map view
	 */
	private RelativeLayout mViewLayout;

	/**
	 * Map layer
	 */
	private MapLayer mMapLayer;

	/**
	 * Activity's touch handlers
	 */
	private IpMapViewTouchesResponder mIpMapTouchResponder;
	private PoiTouchEventsResponder mPoiTouchesResponder;
	private IpMapViewZoomResponder mZoomResponder;
	
	private GestureDetector mGestureListener;
	private IScaleGesture mScaleGestureListener;
	private RotationGestureListener mRotationListener;

	/**
	 * Poi being dragged by the user
	 */
	private Poi mMovingPoi;

	/**
	 * Map's copyright label
	 */
	private final String copyrightText = getResources().getString(R.string.ip_maps_copyright_text);
	private Paint copyrightPaint;
	private RectF copyrightRect;

	/**
	 * Creates the map view using the given bitmap as background (light gray on older
	 * platforms), to be displayed when tiles aren't being shown.
	 * @param context the main activity's context
	 * @param defaultTile the background bitmap
	 */
	@Deprecated
	@SuppressLint("NewApi")
	public IpMapView(Context context, Bitmap defaultTile){

		super(context);
		mInstance = this;
		mContext = context;
		createGesturesListeners();
		TileCache.getInstance().init(mContext);
		scaleFactor = 1;
		if(AppConstants.hasJellyBean())
			this.setBackground(new 
					BitmapDrawable(this.getResources(), defaultTile));
		else
			this.setBackgroundColor(Color.LTGRAY);
		mZoom = mDefaultZoom;
		additiveZoom = mZoom;
		mResolution =  TileCache.RESOLUTIONS_ARRAY[mZoom];
		// The view is not measured yet, so these are 0 here; onMeasure fills in the real size
		// later.
		mapViewWidth = getMeasuredWidth();
		mapViewHeight = getMeasuredHeight();
		mViewHalfWidth = mapViewWidth/2;
		mViewHalfHeight = mapViewHeight/2;

		mScaleCenterPx = mViewHalfWidth;
		mScaleCenterPy = mViewHalfHeight;
			
		/* Initialize map bounds */
		mBounds = new IpBounds(mZoom,mapViewWidth,mapViewHeight,mDefaultCenterLat,
				mDefaultCenterLon);

		/* Create base layer */
		mLayers = new ArrayList<IpLayer>();
		mMapLayer = new MapLayer(mContext, mBounds);
		// The map layer sits at index 0 so it is drawn first, under every other layer.
		mLayers.add(MAP_LAYER_INDEX, mMapLayer);

		/* Create map view */
		mViewLayout  = new RelativeLayout(mContext);
		// The view is added to its own RelativeLayout; callers place getLayout() in their
		// hierarchy, not the view itself.
		mViewLayout.addView(this,new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Creates the map view with the library's default background image, which is
	 * displayed when tiles aren't being shown.
	 * @param context the main activity's context
	 */

	public IpMapView(Context context) {

		super(context);
		mInstance = this;
		mContext = context;
		this.setBackgroundResource(R.drawable.ipmaps_lib_default_img);

		/* Gesture listener creation */
		createGesturesListeners();

		// The cache must be initialised before the resolution lookups and before MapLayer is
		// created.
		TileCache.getInstance().init(mContext);
		// additiveZoom tracks fractional zoom and mZoom tracks the integer tile level; both start
		// at the default.
		additiveZoom = mZoom = mDefaultZoom;
		scaleFactor = 1;
		mResolution =  TileCache.RESOLUTIONS_ARRAY[mZoom];
		mapViewWidth = getMeasuredWidth();
		mapViewHeight = getMeasuredHeight();
		mViewHalfWidth = mapViewWidth/2;
		mViewHalfHeight = mapViewHeight/2;
		mScaleCenterPx = mViewHalfWidth;
		mScaleCenterPy = mViewHalfHeight;

		/* Initialize map bounds */
		mBounds = new IpBounds(mZoom,mapViewWidth,mapViewHeight,mDefaultCenterLat,
				mDefaultCenterLon);

		/* Create base layer */
		mLayers = new ArrayList<IpLayer>();
		mMapLayer = new MapLayer(mContext, mBounds);
		mLayers.add(MAP_LAYER_INDEX, mMapLayer);

		/* Create map view */
		mViewLayout  = new RelativeLayout(mContext);
		mViewLayout.addView(this,new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void setMinZoomOut(int minZoom){
		mMaxZoomOut = minZoom;
	}
	
	public void setMaxZoomIn(int maxZoom){
		mMaxZoomIn = maxZoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec){
		// Keeps the measured size already set instead of applying the specs, so the size only
		// comes from the later super call.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		// The current center is read before the size changes, then reapplied below so the map
		// stays on the same spot.
		Location loc = getCenterLocation();
		double[] mercatorCoords = 
				MathHelper.Compass.convertWGS84ToMercator(loc.getLatitude(), loc.getLongitude());

		// Bounds take the view's size on each measure that changes it.
		if(mBounds == null || mBounds.getWidth() != getMeasuredWidth() || mBounds.getHeight() != getMeasuredHeight()){
			mBounds.setWidth(getMeasuredWidth());
			mBounds.setHeight(getMeasuredHeight());
			if(mMapLayer != null)
				mMapLayer.setMapBounds(mBounds);
		}
		mapViewWidth = getMeasuredWidth();
		mapViewHeight = getMeasuredHeight();
		mViewHalfWidth = mapViewWidth/2;
		mViewHalfHeight = mapViewHeight/2;
		mScaleCenterPx = mViewHalfWidth;
		mScaleCenterPy = mViewHalfHeight;
		// Mercator array order is [x, y], but setCenterPosition takes latitude (y) first.
		setCenterPosition(mercatorCoords[1], mercatorCoords[0]);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow(){
		// Detaching from the window stops the shared cache as fully as handleOnDestroy does.
		TileCache.getInstance().handleOnDestroy();
		super.onDetachedFromWindow();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		/* Draw layers */
		for (IpLayer layer : mLayers)
			layer.draw(canvas,mZoom,mResolution);

		super.onDraw(canvas);
		return;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean value = true;
		
		// With touch mode off, only taps and long presses are reported through the plain gesture
		// detector; pinch, POI drag and rotation are ignored.
		if (!mTouchEnabled) {
			mGestureListener.onTouchEvent(event);
		} else {
			// POI drag is handled before the gestures so every move event reaches it.
			digestSpecialEventsForPoiInteraction(event);
			mScaleGestureListener.onTouchEvent(event);
			// Scrolls and taps are only processed when no pinch is in progress. The rotation
			// listener always returns false, so it never swallows events.
			if (!mScaleGestureListener.isInProgress())
				if(!mRotationListener.onTouchEvent(event))
					value = mGestureListener.onTouchEvent(event);
		}
		
		return value;
	}

	/**
	 * Handle view Resume events.<br />
	 * Call this method from your main activity's onResume() method in order to synchronize the 
	 * TileCache work.
	 */
	public void handleOnResume(){
		TileCache.getInstance().handleOnResume();
		invalidate();
	}

	/**
	 * Handle view Pause events.<br />
	 * Call this method from your main activity's onPause() method in order to synchronize the 
	 * TileCache work.
	 */
	public void handleOnPause(){
		TileCache.getInstance().handleOnPause();
	}
	/**
	 * Handle view Destroy events.<br />
	 * Call this method from your main activity's onDestroy() method in order to synchronize the 
	 * TileCache work. In this method the TileCache is "destroyed" and its work stopped
	 */
	public void handleOnDestroy(){
		TileCache.getInstance().handleOnDestroy();
	}

	/**
	 * Returns the current instance of this class
	 * @return this object instance
	 */
	public static IpMapView getInstance(){
		return mInstance;
	}

	public void setTouchModeActive(boolean touchMode){
		mTouchEnabled = touchMode;
	}

	/**
	 * Assign a call back handler to use when the map is interacted with touch gestures 
	 * and/or moves
	 * @param callback
	 */
	public void setIpMapTouchesResponder(IpMapViewTouchesResponder callback){
		mIpMapTouchResponder = callback;
	}

	/**
	 * Assign a call back handler to use when a point of interest of the iP maps SDK is touched
	 * @param callback
	 */
	public void setPoiTouchEventsResponder(PoiTouchEventsResponder callback){
		mPoiTouchesResponder = callback;
	}

	/**
	 * Assign a call back handler to use when the map zoom level changes
	 * @param zoomResponder
	 */
	public void setIpMapZoomResponder(IpMapViewZoomResponder zoomResponder) {
		mZoomResponder = zoomResponder;
	}
	
	/**
	 * Add a pois layer to be displayed/drawn on the map
	 * @param layer
	 */
	public void addPoisLayer(PoisLayer layer){
		putLayer(POIS_LAYER_INDEX, layer);
	}

	/**
	 * Layer slots are fixed list indexes. A slot that is not filled yet holds an empty layer,
	 * so a layer added out of order (pois before free draw) still lands at its own slot.
	 */
	private void putLayer(int index, IpLayer layer){
		if(mLayers.size() > index)
			mLayers.set(index, layer);
		else {
			while(mLayers.size() < index)
				mLayers.add(new IpLayer(){});
			mLayers.add(index, layer);
		}
	}

	/**
	 * Returns a reference for the displayed points of interest layer
	 * @return
	 */
	public PoisLayer getPoisLayer(){
		PoisLayer layer = null;
		try {
			// An index out of range or a layer of another type both end up as null here.
			layer = (PoisLayer) mLayers.get(POIS_LAYER_INDEX);
		}
		catch (Exception e) { }
		return layer;
	}

	/**
	 * Remove all POIs from the POIs layer
	 */
	public void clearPoisLayer(){
		PoisLayer poisLayer = getPoisLayer();
		if(poisLayer != null)
			poisLayer.removeAll();
	}
	/**
	 * Add a pop up layer to be displayed/drawn on the map
	 * @param layer
	 */
	public void addPopUpsLayer(PopUpsLayer layer){
		putLayer(POPUP_LAYER_INDEX, layer);
	}

	/**
	 * Returns a reference for the displayed points of interest pop ups layer
	 * @return PopUpsLayer
	 */
	public PopUpsLayer getPopUpsLayer(){
		PopUpsLayer layer = null;
		try {
			layer = (PopUpsLayer) mLayers.get(POPUP_LAYER_INDEX);
		}
		catch (Exception e) { }
		return layer;
	}

	/**
	 * Add a free draw layer to be displayed/drawn on the map
	 * @param layer
	 */
	public void addFreeDrawLayer(FreeDrawLayer layer){
		putLayer(FREE_DRAW_LAYER_INDEX, layer);
	}

	/**
	 * Returns a reference for the displayed free draw layer
	 * @return FreeDrawLayer
	 */
	public FreeDrawLayer getFreeDrawLayer(){
		FreeDrawLayer layer = null;
		try {
			layer = (FreeDrawLayer) mLayers.get(FREE_DRAW_LAYER_INDEX);
		}
		catch (Exception e) { }
		return layer;	
	}

	/**
	 * Get this view's referenced layout
	 * @return the parent RelativeLayout
	 */
	public RelativeLayout getLayout(){
		return mViewLayout;
	}

	/**
	 * Get this view's displayed map bounds
	 * @return the current map bounds
	 */
	public IpBounds getBounds(){
		return mBounds;
	}

	/**
	 * Adjust the map view's center position and zoom to all POIs in the given POIs layer,
	 * except the current location POI
	 */
	public void adjustBoundsToContent(PoisLayer poisLayer){

		// An empty list leaves the view unchanged.
		if(poisLayer.getPoiList().size() == 0)
			return;

		int geoWAdjust = mMaxZoomOut;
		int geoHAdjust = mMaxZoomOut;

		// Start values are set past the Mercator extent so the first POI replaces them.
		double geoPsYTop = -TileCache.MAX_MERCATOR, geoPsYBottom = TileCache.MAX_MERCATOR, 
				geoPsXRight = -TileCache.MAX_MERCATOR, geoPsXLeft = TileCache.MAX_MERCATOR;
		
		/* Find the left, right, top and bottom POIs */
		int pW , pH , defautlIconW = 0, defautlIconH = 0;
		for (Poi poi : poisLayer.getPoiList()) {
			// The current-location POI is left out of the fit.
			if(poi.getTitle().contentEquals(
					getResources().getString(R.string.ip_maps_current_location_title)))
				continue;
			// The largest icon side over all POIs is used as padding on every edge.
			pW = Math.max(poi.getIconBitmap().getWidth(),poi.getIconBitmap().getHeight());
			if(pW > defautlIconW) defautlIconW = defautlIconH = pW;

			if(poi.getYm() > geoPsYTop)		geoPsYTop 		= poi.getYm(); 
			if(poi.getYm() < geoPsYBottom)	geoPsYBottom	= poi.getYm(); 
			if(poi.getXm() > geoPsXRight)	geoPsXRight		= poi.getXm(); 
			if(poi.getXm() < geoPsXLeft)	geoPsXLeft		= poi.getXm(); 
		}
		// Padding is only added at the top and left, in map units, while width and height below
		// lose twice the icon size in pixels.
		geoPsYTop 		+= defautlIconH;
		geoPsXLeft		-= defautlIconH;

		/* Mercator width and height for the extreme POIs */
		int width = mBounds.getWidth()-2*defautlIconW; 
		int height = mBounds.getHeight()-2*defautlIconH; 
		double difLatMercator = geoPsYTop -geoPsYBottom;
		double difLonMercator = geoPsXRight-geoPsXLeft;

		double centerXWgs84 = geoPsXLeft + difLonMercator/2.0;
		double centerYWgs84 = geoPsYBottom + difLatMercator/2.0;

		/* Center the map around those POIs */
		mBounds.setCenterPosition(centerYWgs84,centerXWgs84);

		/* Check possible resolutions */
		int ResW = 0, ResH = 0;
		// Keeps the highest zoom whose view span, in meters, still exceeds the POI span. Example:
		// at 10 m/px and 500 px, the span limit is 5000 m.
		for (int i = 0; i < mMaxZoomIn; i++) {
			ResW = (int) (width  * TileCache.RESOLUTIONS_ARRAY[i]);
			ResH = (int) (height * TileCache.RESOLUTIONS_ARRAY[i]);
			if(difLatMercator < ResH) geoHAdjust = i;
			if(difLonMercator < ResW) geoWAdjust = i;
		}

		mScaleCenterPx = mViewHalfWidth;
		mScaleCenterPy = mViewHalfHeight;

		/* Apply the right resolution */
		if(geoHAdjust <= geoWAdjust)
			setZoom(geoHAdjust);
		else if(geoWAdjust <= geoHAdjust)
			setZoom(geoWAdjust);

		/* Re-center the map after the zoom change */
		mBounds.setCenterPosition((int)centerYWgs84, (int)centerXWgs84);
		// Later zooms are anchored at the view center again.
		mScaleCenterPx = mViewHalfWidth;
		mScaleCenterPy = mViewHalfHeight;
	}

	/**
	 * Gets the current geographic location of the center of the map view's displayed area
	 * @return the geographic location
	 */
	public Location getCenterLocation(){
		Location loc = new Location("gps");
		// Mercator to WGS84 returns [lon, lat].
		double[] result = MathHelper.Compass.convertMercatorToWGS84(mBounds.getCenterMercatorLatitude(),mBounds.getCenterMercatorLongitude());
		loc.setLatitude(result[1]);
		loc.setLongitude(result[0]);
		return loc;
	}
	
	/**
	 * Use this method to get the center location of the displayed map
	 * @return Location
	 */
	@Deprecated
	public Location getBoundsCenterLocation(){
		return getCenterLocation();
	}
	
	/**
	 * Animates map to given location keeping the current additive zoom
	 * @param latitude in wgs84
	 * @param longitude in wgs84
	 */
	public void animateTo(double latitude, double longitude) {
		animateToWithZoom(latitude, longitude, additiveZoom);
	}

	/**
	 * Animates map to given location with additive zoom passed as argument 
	 * @param latitude in wgs84
	 * @param longitude in wgs84
	 * @param zoomLevel the zoom level to which the map must animate
	 */
	private static final int TIME_INTERVAL = 16;
	public void animateToWithZoom(double latitude, double longitude, double zoomLevel){
		double initialZoom = additiveZoom;
		
		double initialLongitude = mBounds.getCenterMercatorLongitude();
		double initialLatitude = mBounds.getCenterMercatorLatitude();
		
		double[] mercatorGps = MathHelper.Compass.convertWGS84ToMercator(latitude, longitude);
		double longitudeDiff = mercatorGps[0] - initialLongitude;
		double latitudeDiff = mercatorGps[1] - initialLatitude;
		double zoomDiff = zoomLevel - initialZoom;
		
		// Frame count for a 500 ms animation.
		final int numSteps = MathHelper.Animator.stepsForAnimation(500);
		
		int i;
		int delay = 0;
		for (i = 0; i <= numSteps; i++) {
			
			 double move_l = MathHelper.Animator.CircularEasing.easeOutCirc
					(i, initialLongitude, longitudeDiff, numSteps);
			 
			 double move_t = MathHelper.Animator.CircularEasing.easeOutCirc
					(i, initialLatitude, latitudeDiff, numSteps);
			 
			 // Back easing briefly overshoots in the opposite direction; 0.6 sets how far.
			 final double zoom = MathHelper.Animator.BackEasing.easeInBack
					(i, initialZoom, zoomDiff, numSteps, 0.6);
			 
			 final double longitudeStep = move_l;
			 final double latitudeStep = move_t;
			 
			// Every frame is queued at once on the calling thread's looper with a growing delay,
			// so the caller must be on a looper thread, such as the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					setZoomSpecial(zoom); 
					setCenterPosition(latitudeStep, longitudeStep);
					invalidate();
				}
			}, delay); 
			delay += TIME_INTERVAL;
		}
		invalidate();
	}
	
	/**
	 * Internal - Moves by how many pixels it gets in each direction
	 * @param movX
	 *            - pixels to move on east/west
	 * @param movY
	 *            - pixels to move on north/south
	 */
	public void moveByPixels(int movX, int movY) {
		// Tile loading pauses while bounds change, so tiles are not requested for a half-updated
		// view.
		TileCache.getInstance().pauseWork();
		mBounds.moveByPixels(movX, movY);
		TileCache.getInstance().resumeWork();
	}

	/**
	 * Moves the center of viewport to the given coordinates
	 * @param latitude in mercator
	 * @param longitude in mercator
	 */
	public void setCenterPosition(double latitude, double longitude) {
		TileCache.getInstance().pauseWork();
		mBounds.setCenterPosition(latitude, longitude);
		TileCache.getInstance().resumeWork();
	}

	/**
	 * Sets the zoom to the given zoom and scales the bounds according to the previous 
	 * resolution and the new one. This action enable "fudge" zoom like "1.69739"
	 * @param newZoom
	 */
	public void setZoom(double newZoom) {

		TileCache.getInstance().pauseWork();
		// The zoom change is split into single-level steps; a fractional newZoom is rounded, but
		// additiveZoom keeps the exact value.
		int zoomDif = (int) (mZoom - Math.round(newZoom));
		if(zoomDif < 0){
			for (int i = 0; i > zoomDif; i--) {
				zoomIn();
			}
		}
		else if(zoomDif > 0){
			for (int i = 0; i < zoomDif; i++) {
				zoomOut();
			}
		}
		invalidate();
		// Resets pinch scaling, and the bounds are rebuilt around their center to match it.
		scaleFactor = 1;
		mBounds.setCenterPosition(mBounds.getCenterMercatorLatitude(), mBounds.getCenterMercatorLongitude());
		additiveZoom = newZoom;
		TileCache.getInstance().resumeWork();

	}

	/**
	 * Adjusts the map's bounds by processing the zoomIn operation. The zoom operation shouldn't be
	 * used to make fudge zoom like "1.69739"
	 */
	public void zoomIn() {
		// The step is ignored at the upper limit, so setZoom can stop early while additiveZoom
		// still holds the request.
		if(mZoom+1 <= mMaxZoomIn) {
			mZoom++;
			mResolution  = TileCache.RESOLUTIONS_ARRAY[mZoom];
			// The anchor offset from the center is halved, because halving the resolution halves
			// the distance in map units.
			mBounds.setResolution(mZoom,mResolution,
					(mScaleCenterPx-mViewHalfWidth)/2,
					(mScaleCenterPy-mViewHalfHeight)/2);
			if (mZoomResponder != null)
				mZoomResponder.zoomWasMade(mZoom);
		}
	}

	/**
	 * Adjusts the map's bounds by processing the zoomOut operation. The zoom operation shouldn't be
	 * used to make fudge zoom like "1.69739"
	 */
	public void zoomOut() {
		if(mZoom-1 >= mMaxZoomOut) {
			mZoom--;
			mResolution  = TileCache.RESOLUTIONS_ARRAY[mZoom];
			mBounds.setResolution(mZoom,mResolution,
					(mViewHalfWidth-mScaleCenterPx),
					(mViewHalfHeight-mScaleCenterPy));
			if (mZoomResponder != null)
				mZoomResponder.zoomWasMade(mZoom);
		}
	}

	/**
	 * Returns the map's key zoom level for a given "meter" radius
	 * @param radius in meters
	 * @return the map's key zoom level
	 */
	public int zoomLevelForThisRadius(int radius){
		int geoWAdjust = mMaxZoomOut;
		int geoHAdjust = mMaxZoomOut;
		int width = mBounds.getWidth(); 
		int height = mBounds.getHeight(); 
		int ResW = 0, ResH = 0;
		for (int i = 0; i < mMaxZoomIn; i++) {
			ResW = (int) (width  * TileCache.RESOLUTIONS_ARRAY[i]);
			ResH = (int) (height * TileCache.RESOLUTIONS_ARRAY[i]);
			if(radius < ResH) geoHAdjust = i;
			if(radius < ResW) geoWAdjust = i;
		}
		if(geoHAdjust <= geoWAdjust)
			return geoHAdjust-1;
		if(geoWAdjust <= geoHAdjust)
			return geoWAdjust-1;
		return mDefaultZoom;
	}

	/*
	 * Rotation unsupported
	 */
	public void setRotationAngle(float angle){	
		L.w("TEXT", "Rot Angle:"+angle);
	}
	
	//Others
	
	/**
	 * Sets the tile server to use and clears the on screen tiles
	 * @param server
	 */
	public void setTileCacheServer(TileCacheServer server){
		TileCache.ServersHandler.setServer(server);
		TileCache.getInstance().clearOnScreenTiles();
	}
	
	/**
	 * Clear the current cache of (on) screen's tiles
	 */
	public void clearCache(){
		TileCache.getInstance().clearCache();
	}

	//Privates-------------------------------------------------
	private void processAdditiveZoom(ScaleGestureDetector detector){
		// Turns pinch scale into a fractional zoom: log2(res0 / effectiveRes). Example:
		// res0/effectiveRes = 64 gives zoom 6.
		additiveZoom = (float) (Math.log10(TileCache.RESOLUTIONS_ARRAY[0] / (mInitialResolution / (detector.getScaleFactor() * mInitialScale))) / Math.log10(2));
		// Clamped to the allowed zoom range.
		if(additiveZoom >= mMaxZoomIn) additiveZoom = mMaxZoomIn;
		if(additiveZoom <= mMaxZoomOut) additiveZoom = mMaxZoomOut;
	}

	private void updateIpBounds(){
		// Ratio between the integer level's resolution and the exact fractional one; 1 when
		// additiveZoom is an integer.
		scaleFactor = (float) (mResolution / (TileCache.RESOLUTIONS_ARRAY[0] / Math.pow(10, additiveZoom * Math.log10(2))));
		// Distances from the pinch anchor to the top-left and bottom-right corners, scaled to the
		// new zoom, keep the anchor fixed on screen.
		double lHyp = Math.sqrt(Math.pow(mScaleCenterPx, 2) + Math.pow(mScaleCenterPy, 2)) / scaleFactor;
		double lAngle = Math.atan2(mScaleCenterPy, mScaleCenterPx);
		double rHyp = Math.sqrt(Math.pow(mBounds.getWidth() - mScaleCenterPx, 2) + Math.pow(mBounds.getHeight() - mScaleCenterPy, 2)) / scaleFactor;
		double rAngle = Math.atan2(mBounds.getHeight() - mScaleCenterPy, mBounds.getWidth() - mScaleCenterPx);
		double newOX = Math.cos(lAngle) * lHyp;
		double newEX = Math.cos(rAngle) * rHyp;
		double newOY = Math.sin(lAngle) * lHyp;
		double newEY = Math.sin(rAngle) * rHyp;

		// Screen y grows downward while Mercator y grows upward, hence top = anchor + offset and
		// bottom = anchor - offset.
		mBounds.setLeft(mInitialLeft - mResolution * newOX);
		mBounds.setRight(mInitialLeft + mResolution * newEX);
		mBounds.setTop(mInitialTop + mResolution * newOY);
		mBounds.setBottom(mInitialTop - mResolution * newEY);
	}

	private void setZoomSpecial(double zoom){
		TileCache.getInstance().pauseWork();
		additiveZoom = zoom;
		// Tile level switches at the halfway point, for example 6.5 rounds to 7.
		int auxZoom = (int) Math.round(zoom);
		if(mZoom != auxZoom){
			mZoom = auxZoom;
			mResolution  = TileCache.RESOLUTIONS_ARRAY[mZoom];
			// This overload skips the zoom responder and anchor offset used by zoomIn and zoomOut.
			mBounds.setResolution(mResolution);
		}
		scaleFactor = (float) (mResolution / (TileCache.RESOLUTIONS_ARRAY[0] / Math.pow(10, additiveZoom * Math.log10(2))));
		TileCache.getInstance().resumeWork();
		invalidate();
	}
	private float[] getMotionEventCoordinates(MotionEvent event){
		int xx = (int) event.getX();
		int yy = (int) event.getY();

		// Screen y is flipped because Mercator y grows upward; values are cut to whole meters.
		int mercatorLatitude = (int) (mBounds.getBottom()+(mBounds.getHeight()-yy)*mResolution);
		int mercatorLongitude = (int) (mBounds.getLeft()+xx*mResolution);
		double[] wgs84Coords = MathHelper.Compass.convertMercatorToWGS84(mercatorLatitude, mercatorLongitude);
		// Layout: screen x, y, WGS84 lon, lat, Mercator x, y, matching the responder argument
		// order.
		return new float[]
				{
				xx,yy,(float)wgs84Coords[0],(float)wgs84Coords[1],
						mercatorLongitude,mercatorLatitude
				};
	}

	private void createGesturesListeners(){

		//		ScaleListener
		ScaleListener scaleListener = new ScaleListener();
		mScaleGestureListener = new ScaleGestureDetector(mContext, scaleListener);

		GestureListener gesturesListener = new GestureListener();
		mGestureListener = new GestureDetector(mContext, gesturesListener);

		mRotationListener = new RotationGestureListener();
	}

	private class RotationGestureListener {
		private int ptrID1 = INVALID_POINTER_ID, ptrID2 = INVALID_POINTER_ID;
		private float fX, fY, sX, sY;
		private static final int INVALID_POINTER_ID = -1;

		public boolean onTouchEvent(MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				sX = ev.getX();
				sY = ev.getY();
				// The first finger sets the s-line start and the second the f-line start.
				ptrID1 = ev.getPointerId(0);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				fX = ev.getX();
				fY = ev.getY();
				ptrID2 = ev.getPointerId(ev.getActionIndex());
				break;

			case MotionEvent.ACTION_UP:
				ptrID1 = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				ptrID2 = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_MOVE:
				if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID){
					float	nfX, nfY, nsX, nsY;

					nfX = ev.getX(ev.findPointerIndex(ptrID1));
					nfY = ev.getY(ev.findPointerIndex(ptrID1));            	

					nsX = ev.getX(ev.findPointerIndex(ptrID2));
					nsY = ev.getY(ev.findPointerIndex(ptrID2));
					float angle = angleBtwLines (fX, fY, nfX, nfY, sX, sY, nsX, nsY);
					setRotationAngle(angle);

					fX = nfX;
					fY = nfY;
					// Both s and f take the first pointer's new position.
					sX = nfX;
					sY = nfY;

				}
				break;
			}

			// Always false, so gesture detection goes on.
			return false;
		}
		private float findAngleDelta(float angle1, float angle2) {
			float From = ClipAngleTo0_360(angle2);
			float To = ClipAngleTo0_360(angle1);
			float Dist = To - From;
			// Wraps the difference into [-180, 180], for example 350 becomes -10.
			if (Dist < -180) Dist += 360;
			else if (Dist > 180) Dist -= 360;
			return Dist;
		}
		private float ClipAngleTo0_360(float Angle) {
			// Java % keeps the sign, so negative angles stay negative.
			return (Angle % 360);
		}
		private float angleBtwLines(float fx1, float fy1, float fx2, float fy2, float sx1, float sy1, float sx2, float sy2) {

			float angle1 = (float) Math.atan2( (fy1 - fy2), (fx1 - fx2) );
			float angle2 = (float) Math.atan2( (sy1 - sy2), (sx1 - sx2) );

			return findAngleDelta((float)Math.toDegrees(angle1),(float)Math.toDegrees(angle2));
		}
	}

	private void digestSpecialEventsForPoiInteraction(MotionEvent event){

		// getAction, not getActionMasked, so multi-touch actions with a pointer index never match.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:

			if (mPoiTouchesResponder != null && mMovingPoi != null) {
				double lonM = (event.getX() * mResolution) + mBounds.getLeft();
				double latM = (mBounds.getHeight() - event.getY()) * mResolution + mBounds.getBottom();
				double[] coords = MathHelper.Compass.convertMercatorToWGS84(latM, lonM);

				float lat = (float) coords[1];
				float lon = (float) coords[0];

				mPoiTouchesResponder.moveEventOnPoi(mMovingPoi, lon, lat);
			}

			break;
		case MotionEvent.ACTION_UP:
			// The drag ends when the finger lifts.
			mMovingPoi = null;
			break;
		}

	}

	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector,int movX, int movY){

			if(mTouchEnabled){

				processAdditiveZoom(detector);
				updateIpBounds();
				setZoomSpecial(additiveZoom);
			}
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector,int centerX, int centerY){
			if(mTouchEnabled){

				// Scale at the pinch start, relative to the fractional zoom; the pinch factor is
				// applied on top of it.
				mInitialScale = (float) (mResolution / (TileCache.RESOLUTIONS_ARRAY[0] / Math.pow(10, additiveZoom * Math.log10(2))));
				mInitialResolution = mResolution;
				mScaleCenterPx = centerX;
				mScaleCenterPy = centerY;
				// Mercator point under the pinch center, used as the fixed anchor in
				// updateIpBounds.
				mInitialLeft = mBounds.getLeft() + (double) mScaleCenterPx / mInitialScale * mResolution;
				mInitialTop = mBounds.getBottom() + (double) (mBounds.getHeight() - mScaleCenterPy) / mInitialScale * mResolution;
			}
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector, boolean gestureCanceled){	
			
			if(mTouchEnabled){

				processAdditiveZoom(detector);
				updateIpBounds();
				setZoomSpecial(additiveZoom);
			}
			
			return;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener{

		public boolean onScroll(MotionEvent event1, MotionEvent event2,
				float distanceX, float distanceY){
			if(mTouchEnabled){
				// Scroll distances are divided by scaleFactor so panning follows the finger at
				// fractional zooms.
				moveByPixels((int) (distanceX / scaleFactor), (int) (distanceY / scaleFactor));
				invalidate();
			}
			return true;
		}
		public boolean onDown(MotionEvent event){
			invalidate();
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			/*
			 *  OnSingleTapConfirmed is only called once the tap is known
			 *  not to be the first half of a double tap.
			 */
			
			if(!mTouchEnabled){
				if (mIpMapTouchResponder != null) {
					float[] coordinates = getMotionEventCoordinates(event);
					mIpMapTouchResponder.ipMapsSingleTouch(
							(int)coordinates[0],
							(int)coordinates[1], 
							coordinates[2], 
							coordinates[3], 
							coordinates[4], 
							coordinates[5]
							);
				}	
			}
			else{


				/* Check whether a poi was touched */
				try {
					// With no pois layer the tap goes to the map responder.
					boolean result = getPoisLayer() != null && getPoisLayer().onTap(mInstance,getPopUpsLayer(), 
							(int)event.getX(), (int)event.getY());

					if(!result && getPopUpsLayer() != null)
						getPopUpsLayer().cleanPopUps();

					if (result && mPoiTouchesResponder != null) {
						mMovingPoi = getPoisLayer().getTouchedPoi(mInstance,getPopUpsLayer(), 
								(int)event.getX(), (int)event.getY());
						float[] coordinates = getMotionEventCoordinates(event);
						mPoiTouchesResponder.singleTouchEventOnPoi(mMovingPoi, 
								(int)coordinates[0], (int)coordinates[1], 
								coordinates[2], coordinates[3], coordinates[4], coordinates[5]); 
					}

					if (mIpMapTouchResponder != null && !result) {
						float[] coordinates = getMotionEventCoordinates(event);
						mIpMapTouchResponder.ipMapsSingleTouch(
								(int)coordinates[0],
								(int)coordinates[1], 
								coordinates[2], 
								coordinates[3], 
								coordinates[4], 
								coordinates[5]
								);
						// Returning here skips invalidate after a plain map tap.
						return true;
					}
				}
				catch (Exception e) {
				}
				invalidate();
			}
			
			return true;
		}
		
		/*
		 * onDoubleTap is called when the user is tapping the screen 
		 * two consecutive times pretty quickly.
		 * 
		 */
		public boolean onDoubleTap(MotionEvent e) {
			
			boolean canZoom;
			
			// Double tap only zooms in one level, and never past mMaxZoomIn.
			if (!mTouchEnabled)
				canZoom = false;
			else if (mZoom + 1 > mMaxZoomIn)
				canZoom = false;
			else {
				/* Define center point */
				if(mZoom > mMaxZoomOut || mZoom < mMaxZoomIn){
					mScaleCenterPx = mViewHalfWidth;
					mScaleCenterPy = mViewHalfHeight;
				}
				
				int hW = mBounds.getWidth()/2;
				int hH = mBounds.getHeight()/2;

				int movW = (int) (e.getX(0) - hW);
				int movH = (int) (e.getY(0) - hH);

				// The map is shifted so the tapped point stays under the finger after the
				// resolution changes.
				int oldMovH = (int) (movH * mResolution);
				int oldMovW = (int) (movW * mResolution);

				float auxResolution = TileCache.RESOLUTIONS_ARRAY[mZoom+1];
				int newMovH = (int) (movH * auxResolution);
				int newMovW = (int) (movW * auxResolution);

				int finalMovH = oldMovH - newMovH ;
				int finalMovW = oldMovW  - newMovW ;

				moveByPixels((int) (finalMovW / mResolution),(int) (finalMovH / mResolution) );
				
				setZoom(mZoom+1);
				
				canZoom = true;
			}
			
			return canZoom;
		}
		
		/*
		 * onLongPress is called when the user is putting down his/her finger 
		 * on the screen for longer than the tap timeout. 
		 * After tap timeout, onLongPress will be called when it is detected 
		 * that the user is holding down his/her finger.
		 */
		public void onLongPress(MotionEvent event){
			if(!mTouchEnabled){
				if (mIpMapTouchResponder != null) {

					float[] coordinates = getMotionEventCoordinates(event);
					mIpMapTouchResponder.ipMapsLongPress(
							(int)coordinates[0],
							(int)coordinates[1], 
							coordinates[2], 
							coordinates[3], 
							coordinates[4], 
							coordinates[5]
							);
				}
			}
			else{
				// With no pois layer the long press goes to the map responder.
				boolean result = getPoisLayer() != null && getPoisLayer().onLongPress(mInstance,getPopUpsLayer(), 
						(int)event.getX(), (int)event.getY(), mZoom, mResolution, mContext);

				if (result && mPoiTouchesResponder != null) {
					mMovingPoi = getPoisLayer().getTouchedPoi(mInstance, getPopUpsLayer(), 
							(int)event.getX(), (int)event.getY());
					float[] coordinates = getMotionEventCoordinates(event);
					mPoiTouchesResponder.longTouchEventOnPoi(mMovingPoi, 
							(int)coordinates[0], (int)coordinates[1], 
							coordinates[2], coordinates[3], coordinates[4], coordinates[5]); 
				}

				if (mIpMapTouchResponder != null && !result ) {
					float[] coordinates = getMotionEventCoordinates(event);
					mIpMapTouchResponder.ipMapsLongPress(
							(int)coordinates[0],
							(int)coordinates[1], 
							coordinates[2], 
							coordinates[3], 
							coordinates[4], 
							coordinates[5]
							);
				}
				else
					super.onLongPress(event);

			}
		}
	}

	/**
	 * The label rectangle sits 10 px from the view's left, in a 10 px tall band at its bottom, in
	 * parent coordinates.
	 */
	private void prepareCopyrightLabel(){

		Rect bnds = new Rect();
		copyrightPaint = new Paint();
		copyrightPaint.setAntiAlias(true);
		copyrightPaint.setColor(Color.BLACK);
		copyrightPaint.setAlpha(255);
		
		float textZize = 15.0f; 
		copyrightPaint.setTextSize(textZize);
		
		copyrightPaint.getTextBounds(copyrightText, 0, copyrightText.length(), bnds);
		int copyrightTextWidth = bnds.width();
		
		int left = getLeft()+10;
		int right = left + copyrightTextWidth;
		int bottom = getBottom();
		int top = bottom-10;
		
		copyrightRect = new RectF(left,top,right,bottom);
	}
}
