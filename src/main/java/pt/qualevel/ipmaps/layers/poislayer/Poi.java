package pt.qualevel.ipmaps.layers.poislayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.widget.ImageView;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.popuplayer.PopUpButtonPressedInterface;
import pt.qualevel.ipmaps.layers.popuplayer.PopUpsLayer;
import pt.qualevel.ipmaps.utilities.MathHelper;

/**
 * Class that manages each point-of-interest(POI).
 * <p>
 * The titles, snippets and/or websites/emails will appear on a popup when the user selects a POI.
 * </p>
 * 
 * @see pt.qualevel.ipmaps.layers.popuplayer.PopUpButtonPressedInterface, pt.qualevel.ipmaps.data.BaseAPI, pt.qualevel.ipmaps.layers.popuplayer.PopUpsLayer, pt.qualevel.ipmaps.layers.poislayer.PoisLayer
 */
public class Poi {
	/**
	 * Extra pixels added around the icon on every side to enlarge the touch area.
	 */
	private final int TOUCH_OFFSET = 3;
	private int xPx, yPx;

	private double lat, lon;
	
	/**
	 * Web Mercator position in meters; the popup uses it, and moveByPixels updates it.
	 */
	private double ym, xm;

	private String mTitle, mSnippet, mEmail, mWebsite;
	private Bitmap iconBitmap = null;
	private PopUpsLayer mPopUpsLayer = null;
	private Context mContext; //we need the Context object for loading Bitmap images later.
	private boolean hasOffset = true;
	private PopUpButtonPressedInterface popUpButtonPressedCallback = null;

	/**
	 * Cached half of the icon width, used to center the icon horizontally on its position.
	 */
	private int halfIconWidth = 0;

    /**
	 * Empty constructor for internal use, should not be used.
	 */
	public Poi() {
		iconBitmap = null;
		
		ym = 0f;
		xm = 0f;
		
		mTitle = "";
		mSnippet = "";
		mEmail = "";
		mWebsite = "";
		
		iconBitmap = null;
	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * This is the most common and recommended constructor to be used.
	 * @param latitude The latitude of this POI
	 * @param longitude The longitude of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param shadow_bitmap The shadow of this POI.
	 * @param context The parent context.
	 * @param callback The OnPopUpButtonPressed callback.
	 */
	public Poi(double latitude, double longitude, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Bitmap shadow_bitmap, Context context, PopUpButtonPressedInterface callback) {
		lat = latitude;
		lon = longitude;

		double[] res = MathHelper.Compass.convertWGS84ToMercator(latitude, longitude);
		
		ym = res[1];
		xm = res[0];

		mTitle = title;
		mSnippet = snippet;
		
		iconBitmap = icon_bitmap;
		hasOffset = hasOffset_;
		popUpButtonPressedCallback = callback;
		
		if(iconBitmap != null){
			// A shift right by 1 halves the width; for a 33 px icon the result is 16.
			halfIconWidth = icon_bitmap.getWidth() >> 1;
		}
		
		mContext = context;
	}

	@Deprecated
	public Poi(double latitude, double longitude, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Bitmap shadow_bitmap, Context context, PopUpButtonPressedInterface callback) {
		lat = latitude;
		lon = longitude;

		double[] res = MathHelper.Compass.convertWGS84ToMercator(latitude, longitude);
		
		ym = res[1];
		xm = res[0];

		mTitle = title;
		mSnippet = snippet;
		
		iconBitmap = icon_bitmap;
		hasOffset = hasOffset_;
		popUpButtonPressedCallback = callback;
		
		if(iconBitmap != null){
			halfIconWidth = icon_bitmap.getWidth() >> 1;
		}
		
		mContext = context;
	}
	
	/**
	 * Constructor for the Poi class. This constructor allows websites and/or e-mail addresses to be added to the POI.
	 * @param latitude The latitude of this POI
	 * @param longitude The longitude of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param website A website link.
	 * @param email An e-mail address.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param shadow_bitmap The shadow of this POI.
	 * @param context The parent context.
	 * @param callback The OnPopUpButtonPressed callback.
	 */
	public Poi(double latitude, double longitude, boolean hasShadow_, boolean hasOffset_, String title, String snippet, String website, String email, Bitmap icon_bitmap, Bitmap shadow_bitmap, Context context, PopUpButtonPressedInterface callback) {
		lat = latitude;
		lon = longitude;

		double[] res = MathHelper.Compass.convertWGS84ToMercator(latitude, longitude);
		
		ym = res[1];
		xm = res[0];

		mTitle = title;
		mSnippet = snippet;
		mWebsite = website;
		mEmail = email;
		iconBitmap = icon_bitmap;
		hasOffset = hasOffset_;
		popUpButtonPressedCallback = callback;
		
		if(iconBitmap != null){
			halfIconWidth = icon_bitmap.getWidth() >> 1;
		}
		
		mContext = context;
	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param loc The location of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param context The parent context.
	 */
	public Poi(Location loc, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Context context) {
		// loc must not be null. The calls here go to the deprecated constructor, so the shadow
		// flag has no effect.
		this(
				loc.getLatitude(), 
				loc.getLongitude(), 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				icon_bitmap, 
				null, 
				context, 
				null);
	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param loc The location of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param shadow_bitmap The shadow of this POI.
	 * @param context The parent context.
	 */
	public Poi(Location loc, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Bitmap shadow_bitmap, Context context) {
		this(
				loc.getLatitude(), 
				loc.getLongitude(), 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				icon_bitmap, 
				shadow_bitmap, 
				context, 
				null);

	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param latitude The latitude of this POI
	 * @param longitude The longitude of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param context The parent context.
	 */
	public Poi(double latitude, double longitude, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Context context) {
		this(
				latitude, 
				longitude, 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				null, 
				null, 
				context, 
				null);
	}	

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param latitude The latitude of this POI
	 * @param longitude The longitude of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param context The parent context.
	 */
	public Poi(double latitude, double longitude, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Context context) {
		this(
				latitude, 
				longitude, 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				icon_bitmap, 
				null, 
				context, 
				null);
	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param loc The location of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param context The parent context.
	 * @param callback The OnPopUpButtonPressed callback.
	 */
	public Poi(Location loc, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Context context, PopUpButtonPressedInterface callback) {
		this(
				loc.getLatitude(), 
				loc.getLongitude(), 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				icon_bitmap, 
				null, 
				context, 
				callback);

	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param loc The location of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param shadow_bitmap The shadow of this POI.
	 * @param context The parent context.
	 * @param callback The OnPopUpButtonPressed callback.
	 */
	public Poi(Location loc, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Bitmap shadow, Context context, PopUpButtonPressedInterface callback) {
		this(
				loc.getLatitude(), 
				loc.getLongitude(), 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				icon_bitmap, 
				shadow, 
				context, 
				callback);

	}

	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param latitude The latitude of this POI
	 * @param longitude The longitude of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param context The parent context.
	 * @param callback The OnPopUpButtonPressed callback.
	 */
	public Poi(double latitude, double longitude, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Context context, PopUpButtonPressedInterface callback) {
		this(
				latitude, 
				longitude, 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				null, 
				null, 
				context, 
				callback);

	}	


	/**
	 * Constructor for the Poi class. Latitude and longitude are the only required parameters. The rest of the parameters could be null or empty strings.
	 * @param latitude The latitude of this POI
	 * @param longitude The longitude of this POI
	 * @param hasOffset If the pointer of this POI is pointing to the bottom or the center. Mostly, a pointer on a map points to the bottom!
	 * @param title The title of this POI.
	 * @param snippet The snippet of this POI
	 * @param icon_bitmap The icon of this POI.
	 * @param context The parent context.
	 * @param callback The OnPopUpButtonPressed callback.
	 */
	public Poi(double latitude, double longitude, boolean hasShadow_, boolean hasOffset_, String title, String snippet, Bitmap icon_bitmap, Context context, PopUpButtonPressedInterface callback) {
		this(
				latitude, 
				longitude, 
				hasShadow_, 
				hasOffset_, 
				title, 
				snippet, 
				icon_bitmap, 
				null, 
				context, 
				callback);

	}	

	/**
	 * To specify the OnPopUpButtonPressed callback.
	 * @param callback The callback to notify when the user clicks on the buttons on the popup.
	 */
	public void setPopUpCallback(PopUpButtonPressedInterface callback){
		this.popUpButtonPressedCallback = callback;
	}	

	/**
	 * Method that is called each time when the POIs are drawn. It draws the icon horizontally centered with its bottom at the given position.
	 * @param canvas The parent canvas
	 * @param screenCenterMercatorX The x display position in pixels.
	 * @param screenCenterMercatorY The y display position in pixels.
	 */
	public void drawPoi(Canvas canvas, float screenCenterMercatorX, float screenCenterMercatorY) {
		setDisplayPos(screenCenterMercatorX, screenCenterMercatorY);
		canvas.drawBitmap(iconBitmap, (float)xPx, (float)yPx, null);
	}


	/**
	 * Method that is called each time when the POIs are drawn in Picking Mode. It draws the pick image at the position computed from the icon size.
	 * @param canvas The parent canvas
	 * @param defaultPickImage The default mode image that will be drawn to select POIs.
	 * @param screenCenterMercatorX The x display position in pixels.
	 * @param screenCenterMercatorY The y display position in pixels.
	 */
	public void drawPoiForSelectionMode(Canvas canvas, Bitmap defaultPickImage, float screenCenterMercatorX, float screenCenterMercatorY) {
		setDisplayPos(screenCenterMercatorX, screenCenterMercatorY);
		canvas.drawBitmap(defaultPickImage, (float)xPx, (float)yPx, null);
	}


	/**
	 * Method that is called each time when the user touches the screen. Returns true if the touch falls on the icon of a POI with a non-empty title.
	 * @param touchX The x display position.
	 * @param touchY The y display position.
	 * @return TRUE if this POI has been touched. FALSE otherwise.
	 */
	public boolean hasSomeoneTouchedME(int touchX, int touchY){
		if(touchX > (xPx-TOUCH_OFFSET) && touchX < (xPx + iconBitmap.getWidth() + TOUCH_OFFSET) && touchY > (yPx-TOUCH_OFFSET) && touchY < (yPx + iconBitmap.getHeight() + TOUCH_OFFSET) && !"".equals(mTitle)){	
			return true; //The user has touched this POI
		}else{
			return false;
		}
	}


	/**
	 * Method that is called each time when the user touches the screen. 
	 * This method calls the hasSomeoneTouchedME for double checking if the event comes from this POI.
	 * @param mapView The parent mapview.
	 * @param popUpLayer The parent PopUpLayer object. No NULL-Check.
	 * @param touchX The x display position.
	 * @param touchY The y display position.
	 * @return TRUE if the a popup has been created to the selected POI. FALSE otherwise.
	 */
	public boolean onTouch(IpMapView mapView, PopUpsLayer popUpLayer, int touchX, int touchY){
		mPopUpsLayer = popUpLayer; //Update and store the current displayed instance of PopUpsLayer(just in case)

		if(hasSomeoneTouchedME(touchX, touchY)){
			return mPopUpsLayer.addNewPopUp(this, mContext, popUpButtonPressedCallback, mapView, mTitle, mSnippet, mWebsite, mEmail, iconBitmap, xm, ym);
		}
		return false;
	}


	/**
	 * Method that is called each time when the user long touches the screen. 
	 * This method calls the hasSomeoneTouchedME for double checking if the event comes from this POI.
	 * @param mapView The parent mapview.
	 * @param popUpLayer The parent PopUpLayer object.
	 * @param touchX The x display position.
	 * @param touchY The y display position.
	 * @return TRUE if this POI has been touched. FALSE otherwise.
	 */
	public boolean onLongTouch(IpMapView mapView, PopUpsLayer popUpLayer, int touchX, int touchY){
		if(hasSomeoneTouchedME(touchX, touchY)){
			return true;
		}
		return false;
	}

	/**
	 * Method that updates the icon of the poi.
	 * @param icon_bitmap The icon of this POI. It cannot be null.
	 */
	public void setIconBitmap(Bitmap icon_bitmap){
		// A null icon causes a NullPointerException here.
		this.iconBitmap = icon_bitmap;
		halfIconWidth = icon_bitmap.getWidth() >> 1;
	}

	/**
	 * To get the ImageView that will be displayed above the popup(between the fbutton and the popup). It might be useful when the app wants to download more images when the user selects this POI.
	 * @return a <code>ImageView</code> object to insert any image on a popup
	 */
	public ImageView getDetailImageView(){
		// This fails until onTouch has stored a layer; the setters below check for null first.
		return mPopUpsLayer.getPopUpImageView();
	}

	/**
	 * To get the title of this POI.
	 *
	 *@return a <code>String</code> representing the title of this POI
	 */
	public String getTitle(){
		return mTitle;
	}

	/**
	 * To get the snippet of this POI.
	 *
	 *@return a <code>String</code> representing the snippet/description of this POI
	 */
	public String getSnippet(){
		return mSnippet;
	}

    /**
     * To get the e-mail address of this POI.
     *
     * @return a <code>String</code> representing the e-mail address of this POI
     */
	public String getEmail(){
		return mEmail;
	}

    /**
     * To get the website address of this POI.
     *
     * @return a <code>String</code> representing the website address of this POI
     */
	public String getWebsite(){
		return mWebsite;
	}

	/**
	 * To get the icon bitmap of this POI.
	 *
	 * @return a <code>Bitmap</code> representing the icon bitmap of this POI
	 */
	public Bitmap getIconBitmap(){
		return iconBitmap;
	}

	/**
	 * Internal method.
	 * @return a <code>boolean</code> indicating if the pointer of this POI is pointing to the bottom or center.
	 */
	public boolean hasOffset(){
		return hasOffset;
	}

	/**
	 * To set the ImageView that will be displayed above the popup(between the fbutton and the popup). It might be useful when the app wants to download more images when the user selects this POI.
	 * @param imageView Image view to insert any image on a popup
	 */
	public void setDetailImageView(ImageView imageView){
		if(mPopUpsLayer != null) {
			mPopUpsLayer.setPopUpImageView(imageView);
		}
	}

	/**
	 * To set the visibility of the ImageView object that is above the popup.
	 * 
	 * @param the visibility of the ImageView object. If TRUE, the ImageView will be visible. If FALSE, otherwise.
	 */
	public void setDetailImageViewVisibility(boolean visibility){
		if(mPopUpsLayer != null) {
			mPopUpsLayer.setDetailImageViewVisibility(visibility);
		}
	}	

	/**
	 * To set the title of this POI.
	 * @param title String representing the title of this POI
	 */
	public void setTitle(String title){
		this.mTitle = title;
	}

	/**
	 * To set the snippet/description of this POI.
	 * @param snippet String representing the snippet/description of this POI
	 */
	public void setSnippet(String snippet){
		this.mSnippet = snippet;
	}

    /**
     * To set the e-mail address of this POI.
     * @param email String representing the e-mail address of this POI
     */
	public void setEmail(String email){
		this.mEmail = email;
	}

    /**
     * To set the website address of this POI.
     * @param website String representing the website address of this POI
     */
	public void setWebsite(String website){
		this.mWebsite = website;
	}

	/**
	 * Sets the geographical coordinates of this POI.
	 * @param latitude latitude of this POI
	 * @param longitude longitude of this POI
	 */
	public void setCoordinates(double latitude, double longitude) {
		double[] res = MathHelper.Compass.convertWGS84ToMercator(latitude, longitude);
		ym = res[1];
		xm = res[0];
		lat = latitude;
		lon = longitude;
		
	}

	/**
	 * Sets the Mercator y coordinate of this POI. Used internally.
	 * @param latitude Y coordinate in meters.
	 */
	public void setYm(double latitude){
		ym = latitude;
	}

	
	/**
	 * Sets the Mercator x coordinate of this POI. Used internally.
	 * @param longitude X coordinate in meters.
	 */
	public void setXm(double longitude){
		xm = longitude;
	}

	/**
	 * Gets the Mercator y coordinate of this POI. Used internally.
	 * @return Y coordinate of this POI
	 */	
	public double getYm(){
		return ym;
	}
	
	/**
	 * Gets the Mercator x coordinate of this POI. Used internally.
	 * @return X coordinate of this POI
	 */
	public double getXm(){
		return xm;
	}

	/**
	 * Gets the latitude of this POI.
	 * @return Latitude of this POI
	 */	
	public double getLat(){
		return lat;
	}

	/**
	 * Sets the latitude of this POI.
	 * @param The latitude of this POI
	 */	
	public void setLat(double lat){
		this.lat = lat;
	}	

	/**
	 * Gets the longitude of this POI.
	 * @return Longitude of this POI
	 */	
	public double getLon(){
		return lon;
	}	

	/**
	 * Sets the longitude of this POI.
	 * @param The longitude of this POI
	 */	
	public void setLon(double lon){
		this.lon = lon;
	}	
	
	/**
	 * Sets the poi display x,y position on screen in pixels.
	 * @param x Screen display x position in pixels.
	 * @param y Screen display y position in pixels.
	 */
	public void setDisplayPos(float x, float y){
		setXpx((int)x);
		setYpx((int)y);
	}

	/**
	 * Internal method that moves this POI by the amount specified. It receives pixels and then it converts to meters.
	 * @param dx X value in pixels.
	 * @param dy Y value in pixels.
	 */
	public void moveByPixels(int dx, int dy, float resolution){
		xm = xm + (double)(dx*resolution);
		ym = ym - (double)(dy*resolution); 		
	}	
	
	/**
	 * Sets the y display position in pixels of this POI. AVOID TO USE THIS CALL!
	 * @param y_ Display position y in pixels.
	 */
	public void setYpx(int y_){
		//The bottom of the icon sits at the given position
		yPx = y_-iconBitmap.getHeight();
	}	
	
	/**
	 * Sets the x display position in pixels of this POI. AVOID TO USE THIS CALL!
	 * @param x_ Display position x in pixels.
	 */
	public void setXpx(int x_){
		//Always consider the middle of the icon
		xPx = x_-halfIconWidth;
	}	

	/**
	 * Internal method. Gets the y of this POI in pixels.
	 * @return y coordinate in pixels of this POI
	 */	
	public int getYY(){
		return yPx;
	}
	
	/**
	 * Internal method. Gets the x of this POI in pixels.
	 * @return x coordinate in pixels of this POI
	 */
	public int getXX(){
		return xPx;
	}	
	
	/**
	 * To set a new Context to this POI.
	 * @param context The new context.
	 */
	public void setContext(Context context){
		this.mContext = context;
	}		
}
