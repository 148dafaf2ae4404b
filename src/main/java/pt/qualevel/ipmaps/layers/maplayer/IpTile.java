package pt.qualevel.ipmaps.layers.maplayer;

import android.content.Context;
import android.graphics.Rect;

import java.io.File;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.tilecache.TileCache;
import pt.qualevel.ipmaps.tilecache.cache.RecyclingImageView;

/**
 * This class represents each tile of the map when displayed.
 *
 * @see pt.qualevel.ipmaps.tilecache.cache.RecyclingImageView, pt.qualevel.ipmaps.layers.maplayer.MapLayer, pt.qualevel.ipmaps.tilecache.TileCache
 */
public class IpTile extends RecyclingImageView {

	/**
	 * mX and mY hold tile grid indices, not pixel positions; MapLayer compares them with tile
	 * columns and rows and uses them to place the tile.
	 */
	private float mX, mY;
	private int mZoom;
	private String mUrl;
	private boolean mAnimationEnded = false;
	private boolean mIsValid = false;

	/**
	 * Overrides the View position getter so that it returns the tile column stored by this class
	 * and not the view's on-screen position.
	 */
	@Override
    public float getX() {
		return mX;
	}

	@Override
    public float getY() {
		return mY;
	}

	/**
	 * To get the zoom level of this tile.
	 *
	 * @return a <code>int</code> representing the zoom level of this tile.
	 */
	public int getZoom() {
		return mZoom;
	}

	/**
	 * To get the url of this tile.
	 *
	 * @return a <code>String</code> representing the URL of this tile.
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * To get if this tile animation has ended.
	 *
	 * @return a <code>boolean</code> representing if this tile animation has ended.
	 */
	public boolean getAnimationEnded() {
		return mAnimationEnded;
	}

	/**
	 * To get if this tile needs to be discarded or not. Invalid tiles of other zoom levels are discarded by the map layer.
	 *
	 * @return a <code>boolean</code> representing if this tile is valid or not.
	 */
	public boolean getIsValid() {
		return mIsValid;
	}
	
	/**
	 * To get the rectangle of this tile.
	 *
	 * @return a <code>Rect</code> representing the display rectangle of this tile in pixels.
	 */
	public Rect getTileRect()
	{
		// Requires a drawable to be set, because the display rectangle is stored as the drawable's
		// bounds.
		return getDrawable().getBounds();
	}

	@Override
    public void setX(float x) {
		this.mX = x;
	}

	@Override
    public void setY(float y) {
		this.mY = y;
	}

	/**
	 * To set the zoom level of this tile.
	 *
	 */
	public void setZoom(int zoom) {
		this.mZoom = zoom;
	}

	/**
	 * To set the url of this tile.
	 *
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * Set this tile animation status.
	 *
	 */
	public void setAnimationEnded(boolean animationEnded) {
		// Tiles are only removed from overlap checks once their animation has ended, so every
		// change here triggers a redraw of the map.
		this.mAnimationEnded = animationEnded;
		// Forces the system again to evaluate the drawing, overlapping and animations status.
		IpMapView.getInstance().invalidate();
	}

	/**
	 * Set this tile valid status.
	 *
	 */
	public void setImageIsValid(boolean isValid) {
	    this.mIsValid = isValid;
	}

	/**
	 * Sets the display rect of this tile.
	 *
	 */
	public void setTileRect(Rect rect)
	{
	    // Needs a drawable to be set; the bounds given here are what getTileRect returns and what
	    // the overlap checks compare.
	    getDrawable().setBounds(rect);
	}	
	
	/**
	 * Creates a tile for the given zoom, x and y coordinate and builds its URL from the current server.
	 * 
	 * @param tile_x The x coordinate of the tile to create
	 * @param tile_y The y coordinate of the tile to create
	 * @param zoom_level The zoom level of the tile to create
	 * 
	 */
	public IpTile(Context context, int tile_x, int tile_y, int zoom_level) 
	{
		super(context);
		this.mX = tile_x;
		this.mY = tile_y;
		this.mZoom = zoom_level;
		// The URL is fixed at construction from whichever server is primary at that moment; a
		// later server change does not affect existing tiles.
		this.mUrl = TileCache.ServersHandler.getServer().getPrimaryUrl() + File.separator + TileCache.ZeroPadding.completeFilename(zoom_level, tile_x, tile_y);
	}
}
