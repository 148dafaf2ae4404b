package pt.qualevel.ipmaps.layers.maplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.IpLayer;
import pt.qualevel.ipmaps.tilecache.TileCache;

/**
 * Layer that displays a map server from a set of images/tiles.
 *
 * @see pt.qualevel.ipmaps.layers.IpLayer, pt.qualevel.ipmaps.layers.maplayer.IpTile
 */
public class MapLayer extends IpLayer{

	/**
	 * Half the Web Mercator world width in meters. Adding it moves coordinates from a range of
	 * -ORIGIN_SHIFT to +ORIGIN_SHIFT into a range that starts at zero, so dividing by the tile
	 * size gives non-negative tile indices.
	 */
	private final static double ORIGIN_SHIFT = 2.0037508E07;

	private IpBounds mMapBounds;
	private double mTileResolutionForScale;
	private Context mContext = null;

	/**
	 * Constructor for the MapLayer object
	 *
	 * @param context represents the application context
	 * @param bounds represents the screen bounds
	 */
	public MapLayer(Context context, IpBounds bounds){
		this.mContext = context;
		this.mMapBounds = bounds;
	}

	/**
	 * To specify the bounds of the area displayed by this layer.
	 *
	 */
	public void setMapBounds(IpBounds bounds){
		this.mMapBounds = bounds;
	}

	@Override
    public void draw(Canvas canvas, int zoom, float resolution) {
		// There is one cache slot per zoom level from 0 to 18. A zoom of 19 or more would index
		// past the end of these arrays.
		double[] scaleAux = new double[19];
		double[] tileX1Aux = new double[19];
		double[] tileY2Aux = new double[19];
		for(int i=0;i<19;i++){
			scaleAux[i] = 0.0f;
			tileX1Aux[i] = 0.0f;
			tileY2Aux[i] = 0.0f;
		}
		// Tile size in meters at the requested zoom; the tile index is the shifted coordinate
		// divided by this value.
		double tileRes = TileCache.TILE_SIZE_IN_METERS_ARRAY[zoom];
		double x1 = ORIGIN_SHIFT + mMapBounds.getLeft();
		double x2 = ORIGIN_SHIFT + mMapBounds.getRight();
		double y1 = ORIGIN_SHIFT + mMapBounds.getTop();
		double y2 = ORIGIN_SHIFT + mMapBounds.getBottom();

		double tileX1 = x1/tileRes;
		double tileX2 = x2/tileRes;
		double tileY1 = y1/tileRes;
		double tileY2 = y2/tileRes;

		List <Point> listToCreate = new ArrayList<Point>();

		for(int i = (int)tileX1; i <= (int)tileX2; i++) {
			// Rows run from the bottom edge (y2) up to the top edge (y1), because the Mercator y
			// axis grows upward.
			for(int j = (int)tileY2; j <= (int)tileY1; j++) {
				listToCreate.add(new Point(i,j));
			}
		}

		// The cache list shrinks while this loop runs, so every removal is followed by i-- to
		// avoid skipping the next tile.
		for(int i = 0; i < TileCache.getInstance().getTilesBeingDrawnSize(); i++) {
		    IpTile tile = TileCache.getInstance().getTilesBeingDrawn().get(i);
			
			// Tiles from other zoom levels stay on screen until tiles of the new zoom cover them.
			// Invalid ones are dropped right away.
			if(tile.getZoom() < zoom) {
				if(tile.getIsValid() == false){
					TileCache.getInstance().removeTile(tile);
					i--;
					continue;
				}else{
					if(checkZoomInOverlapping(tile) > 0) {
						i--;
						continue;
					}
				}
			}
			else if(tile.getZoom() > zoom) {
				if(tile.getIsValid() == false){
					TileCache.getInstance().removeTile(tile);
					i--;
					continue;
				}else{
					if(checkZoomOutOverlapping(tile) > 0) {
						i--;
						continue;
					}
				}
			}
			
			double oldRes = TileCache.RESOLUTIONS_ARRAY[tile.getZoom()];
			
			double tileInMtrs = TileCache.TILE_SIZE_IN_METERS_ARRAY[tile.getZoom()];

			// 0 marks a zoom level whose scale and offsets have not been computed in this frame
			// yet. They are computed once per level and reused for the other tiles at that level.
			if(scaleAux[tile.getZoom()] == 0.0f) {						
				// Math.pow(10, additiveZoom*log10(2)) equals 2^additiveZoom. For example, with
				// additiveZoom 2 and oldRes equal to RESOLUTIONS_ARRAY[0]/4, the scale is 1.
				scaleAux[tile.getZoom()] = (oldRes) / ((TileCache.RESOLUTIONS_ARRAY[0]) / (Math.pow(10,(IpMapView.additiveZoom*Math.log10(2)))));
				tileX1Aux[tile.getZoom()] = ((tileX1 * tileInMtrs)-x1)/(oldRes)*scaleAux[tile.getZoom()];
				tileY2Aux[tile.getZoom()] = ((y1-((tileY1+1) * tileInMtrs)))/(oldRes)*scaleAux[tile.getZoom()];
			}
			// TILE_RES is the tile side in pixels before scaling, so this value is the tile's side on
			// screen.
			mTileResolutionForScale = TileCache.TILE_RES*scaleAux[tile.getZoom()]; 
	        double newTileX = tileX1Aux[tile.getZoom()]+((double)tile.getX() - tileX1)*mTileResolutionForScale;
	        // Screen y grows downward while tile rows grow upward, so the row offset is
	        // subtracted.
	        double newTileY = tileY2Aux[tile.getZoom()]-((double)tile.getY() - tileY1)*mTileResolutionForScale;

	        // tileOnScreen also draws the tile when it is visible; tiles off screen are removed
	        // from the cache.
	        if(!tileOnScreen(canvas, tile, newTileX, newTileY)) {
	        	TileCache.getInstance().removeTile(tile);
	        	i--;
	        	continue;
			}
			else if(tile.getZoom() == zoom) {
				// Visible tiles at the current zoom already exist, so they are removed from the
				// list of tiles to create. Breaking right after remove avoids a
				// ConcurrentModificationException.
				for(Point pnt:listToCreate) {
					if(tile.getX() == pnt.x && tile.getY() == pnt.y)
					{
						listToCreate.remove(pnt);
						break;
					}
				}
			}
		}

		if(listToCreate.size() > 0) {
			// Limits the cache to 20 tiles by removing the oldest entries first.
			while(TileCache.getInstance().getTilesBeingDrawnSize()>=20) {
			    TileCache.getInstance().removeTile(TileCache.getInstance().getTilesBeingDrawn().get(0));	
			}
			// Only one missing tile is created per draw; the rest are added on later frames.
			IpTile tileToAdd = new IpTile(mContext, listToCreate.get(0).x, listToCreate.get(0).y, zoom);
			TileCache.getInstance().loadTileImage(tileToAdd);
			TileCache.getInstance().addTile(tileToAdd);
		}
	}

	/**
	 * Draws the tile if it lies inside the map area.
	 *
	 * @return a <code>boolean</code> if the tile is inside the map area.
	 */
	private boolean tileOnScreen(Canvas canvas, IpTile tile,
			double newTileX, double newTileY) {
		boolean displayed = false;
		Rect screenRect = new Rect(0, 0, IpMapView.mapViewWidth, IpMapView.mapViewHeight);
		
		Rect newTileRect = new Rect((int)Math.ceil(newTileX),(int)Math.ceil(newTileY),
				(int)Math.ceil(newTileX+(mTileResolutionForScale)),(int)Math.ceil(newTileY+(mTileResolutionForScale)));
		// contains is already covered by intersects for non-empty rectangles; either way a tile
		// that touches the screen is drawn.
		if(Rect.intersects(screenRect, newTileRect) || screenRect.contains(newTileRect)){
			tile.setTileRect(newTileRect);
			tile.draw(canvas);
			displayed = true;
		}
		
		return displayed;
	}

	/**
	 * Removes a lower zoom tile once its visible area is fully covered by finished higher zoom tiles.
	 *
	 * @return a <code>int</code>, 1 if the tile has been removed, 0 otherwise.
	 */
	private int checkZoomInOverlapping(IpTile newnextImage){
		Rect currentTileRect = new Rect();
		// Only the visible part of the tile has to be covered before it can be removed.
		Rect newTileRect = new Rect(0, 0, IpMapView.mapViewWidth, IpMapView.mapViewHeight);

		newTileRect.intersect(newnextImage.getTileRect());

		if(newnextImage.getAnimationEnded() == true){
			for(int i=0; i<TileCache.getInstance().getTilesBeingDrawnSize(); i++){
			    IpTile vacuum = TileCache.getInstance().getTilesBeingDrawn().get(i);
				if((vacuum != newnextImage) && (Rect.intersects(newTileRect, vacuum.getTileRect())  || newTileRect.contains(vacuum.getTileRect()))){
					// While any overlapping tile is still animating, the lower-zoom tile is kept
					// so no gap shows.
					if(vacuum.getAnimationEnded() == false){
						return 0;
					}
					else if(newnextImage.getZoom() < vacuum.getZoom()){
						currentTileRect.union(vacuum.getTileRect());
					}
				}
			}

			if(currentTileRect.contains(newTileRect)){
				TileCache.getInstance().removeTile(newnextImage);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Removes a higher zoom tile once a finished tile of the current zoom overlaps it.
	 *
	 * @return a <code>int</code>, 1 if the tile has been removed, 0 otherwise.
	 */
	private int checkZoomOutOverlapping(IpTile newnextImage){
		// The current zoom is rounded; a tile at that zoom that has finished animating replaces
		// the higher-zoom tile it overlaps.
		int newZoomOut = (int)Math.round(IpMapView.additiveZoom);
		IpTile auxTile;
		for(int i=0; i<TileCache.getInstance().getTilesBeingDrawnSize(); i++){
            auxTile = TileCache.getInstance().getTilesBeingDrawn().get(i);
			if(auxTile.getAnimationEnded() == true){
				if(auxTile.getZoom() == newZoomOut && (Rect.intersects(auxTile.getTileRect(), newnextImage.getTileRect()) || auxTile.getTileRect().contains(newnextImage.getTileRect()))){
					TileCache.getInstance().removeTile(newnextImage);
					return 1;
				}
			}	
		}
		return 0;
	}
}
