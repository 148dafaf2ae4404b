package pt.qualevel.ipmaps.tilecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.maplayer.IpTile;
import pt.qualevel.ipmaps.tilecache.cache.ImageCache;
import pt.qualevel.ipmaps.tilecache.cache.ImageFetcher;
import pt.qualevel.ipmaps.tilecache.cache.ImageWorker;

/**
 * Tile Cache Singleton Class that handles tiles, cache and servers.
 */
public class TileCache {

    /* MERCATOR CONSTANTS */
    public static final int   MAX_MERCATOR                  = 40075016;
    /**
     * Half the world width, 20037508, which is the Mercator coordinate of the antimeridian when
     * the origin is at the centre.
     */
    public static final int   HALF_MAX_MERCATOR             = MAX_MERCATOR / 2;

	/* TILE CONSTANTS */
    public static final int TILE_RES = 512;

    /**
     * Resolution per zoom level, given in Mercator units per pixel.
     */
	public static final float[] RESOLUTIONS_ARRAY = { 78271.516f, 39135.758f, 19567.879f,
		9783.939f, 4891.9697f, 2445.9849f, 1222.9924f, 611.4962f, 305.7481f,
		152.87405f, 76.43703f, 38.218513f, 19.109257f, 9.554628f, 4.777314f, 2.388657f, 1.1943285f,
		0.5971643f, 0.29858214f
	};

	/************************************** TILE CACHE PROPERTIES *****************************************/
	private static final String IMAGE_CACHE_DIR = "tiles";

    /** List of tiles being drawn */
    private List<IpTile> mTilesBeingDrawn;

    /** Image retrieval object */
	private ImageFetcher mImageFetcher;

    /** Context Object */
    private Context mContext;

	/** Tile Cache Singleton Class */
    private static TileCache mTileCacheSingleton = null;

    /**
     * Private Constructor of Singleton. By making the constructor private on a singleton class
     * this class does not allow any other class to instantiate it. Thus leaving instantiation
     * to the Class itself.
     */
    private TileCache(){
        // Required private constructor
    }

    /**
     * Gets an instance of this TileCache singleton.
     *
     * @return the tile cache instance
     */
    public static synchronized TileCache getInstance(){
        // Lazy creation. The synchronized modifier makes sure that concurrent first calls still
        // share one instance.
        if(mTileCacheSingleton == null){ // if there is no instance available... create new one
            mTileCacheSingleton = new TileCache();
        }
        return mTileCacheSingleton;
    }

   /**
    * Clone method that always fails, to make sure this Singleton class always
    * returns the same instance.
    */
    @Override
    public Object clone() throws CloneNotSupportedException{
        throw new CloneNotSupportedException();
    }

	/**
	 * Initializes the Cache
	 * @param context Context
	 */
	public void init(final Context context){
		// The context must be a FragmentActivity, because the cast further down needs one to reach
		// its fragment manager. Any other context fails there with a ClassCastException.
		this.mContext = context;
		// Creates the drawn-tiles list on first use, so addTile and the size getter work once init
		// has run.
		setupTilesLists();

		// Pass the image width to the image fetcher to so it can
		// create placeholder bitmap
		mImageFetcher = new ImageFetcher(mContext, TILE_RES);

        // MUST ADD THE LOADING IMAGE AFTER ADDING THE WIDTH AND HEIGHT
        Bitmap tempBmp = BitmapFactory.decodeResource(mContext.getResources(), android.R.color.transparent);
        // The fetcher is built with TILE_RES first, because its placeholder bitmap uses that
        // width.
        mImageFetcher.setLoadingImage(tempBmp);

        // Init the Cache Params to be used in all Places
        ImageCache.ImageCacheParams imageCacheParams =
                new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);
        // A quarter of the memory available to the app is given to the in-memory tile cache.
        imageCacheParams.setMemCacheSizePercent(0.25f);

        // Hooking the cache to the fragment manager lets it be found again through that manager.
        mImageFetcher.addImageCache(((FragmentActivity)context).getFragmentManager(), imageCacheParams);
	}

    /**
     * Runs the background task, that queries a cache for a tile image
     * @param targetTile image target tile to obtain the image from
     */
    public void loadTileImage(IpTile targetTile){
        // The tile's URL is the cache key, and the tile itself is the target that receives the
        // image.
        mImageFetcher.loadImage(targetTile.getUrl(), targetTile);
    }

    /**
     * Does not add a tile to the cache, its only functionality is to add
     * the tile to the list of tiles being drawn.
     *
     * @param tileToQueue the tile to add
     */
    public void addTile(IpTile tileToQueue){
        // The list is expected to exist, so init must have run. The map is redrawn straight away
        // so the new tile is picked up.
        mTilesBeingDrawn.add(tileToQueue);
        IpMapView.getInstance().invalidate();
    }

    /**
     * Cancels any possible loading of this tile's image and
     * removes the tile from current being drawn.
     *
     * @param targetTile the tile to remove
     */
    public void removeTile(IpTile targetTile){
        // Work is cancelled before the tile leaves the list, so a finished load cannot land on a
        // tile that is no longer drawn.
        ImageWorker.cancelWork(targetTile);
        mTilesBeingDrawn.remove(targetTile);
    }

	/**
	 * Clears the entire cache and the tiles being drawn.
	 */
	public void clearCache(){
		// Before init there is no fetcher, but the on-screen list is still reset.
		if (mImageFetcher != null) {
			mImageFetcher.clearCache();
		}
		// After the cache is emptied, the tiles on screen are dropped as well, and the map is
		// redrawn.
		clearOnScreenTiles();
	}

    /**
     * Clears tiles being drawn from screen.
     * <p/>
     * PLEASE NOTE: Disk cache is left untouched.
     */
    public void clearOnScreenTiles(){
        // The list is emptied in place, so any reference earlier taken from getTilesBeingDrawn
        // also sees it empty.
        setupTilesLists();
        IpMapView.getInstance().invalidate();
    }

	/**
	 * Closes the cache.
	 */
	public void closeCache() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	}

	/**
     * Resumes tile loading in the onResume life cycle event and resets
	 * {@link ImageFetcher#setExitTasksEarly(boolean)} to {@code false}.
     */
	public void handleOnResume() {

        // Pending tasks stop exiting early first, and then work is resumed, which undoes
        // handleOnPause in reverse order, so the tasks it wakes load their tiles.
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}

        resumeWork();
	}

	/**
     * Pauses tile loading in the onPause life cycle event, makes pending
	 * tasks exit early and flushes the tile cache.
     */
	public void handleOnPause() {

        // Loading is paused before tasks are told to exit early. Then pending entries are flushed
        // so they survive the pause.
        pauseWork();

		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	/**
	 * Closes the cache in the onDestroy life cycle event.
     */
	public void handleOnDestroy() {
		// After this the fetcher's cache is closed, and a later onResume does not reopen it.
		closeCache();
	}

    /**
     * Resume I/O operations, allowing the loading of tiles
     * in this state
     */
    public void resumeWork(){
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
        }
    }

    /**
     * Pauses I/O operations, preventing the loading of tiles
     * in this state
     */
    public void pauseWork(){
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(true);
        }
    }

	private void setupTilesLists(){

        // Loading is held back while the list is rebuilt, and always resumed afterwards, even if
        // it was paused before this call.
        pauseWork();

		if(mTilesBeingDrawn == null){
			mTilesBeingDrawn = new ArrayList<IpTile>();
		} else {
			mTilesBeingDrawn.clear();
        }
        resumeWork();

	}

    /**
     * Returns the live list, not a copy. It is null until init or a clear has run.
     */
    public List<IpTile> getTilesBeingDrawn(){
        return this.mTilesBeingDrawn;
    }

    public int getTilesBeingDrawnSize(){
        return this.mTilesBeingDrawn.size();
    }

    /**
     * Size of a tile in Mercator meters, indexed by zoom level.
     */
    public static final double[] TILE_SIZE_IN_METERS_ARRAY = {
        4.0075016E07,
        2.0037508E07,
        1.0018754E07,
        5.009377E06,
        2.5046885E06,
        1.25234425E06,
        626172.125,
        313086.0625,
        156543.03125,
        78271.515625,
        39135.7578125,
        19567.87890625,
        9783.939453125,
        4891.9697265625,
        2445.98486328125,
        1222.992431640625,
        611.4962158203125,
        305.74810791015625,
        152.87405395507812,
    };

    ////////////////////////////////// TILE SERVER HANDLER CLASS /////////////////////////////////////////////////

    public static class ServersHandler{

        /**
         * Held statically, so the choice is shared by every caller and affects cache filenames
         * everywhere.
         */
        private static TileCacheServer mSelectedServer;

        private ServersHandler(){
            // Hide the public constructor
        }

        public static void setServer(TileCacheServer server){
            mSelectedServer = server;
        }

        public static TileCacheServer getServer(){
            // With nothing selected, BASE is used.
            return (mSelectedServer == null ? TileCacheServer.BASE : mSelectedServer);
        }
    }

    ////////////////////////////////// TILE SYSTEM DEPENDENT ZERO PADDING /////////////////////////////////////////////

    /**
     * Class that handles the completed file path (filepath + filename),
     * used to get the image and save it.
     */
    public static class ZeroPadding{

        private ZeroPadding(){
            // Hide the public constructor
        }

        /**
         * Gets the Completed File path (file path + file name) of this tile concerning
         * it's internal coordinates.
         * @param zoom the zoom level
         * @param tileX the x coordinate of this tile
         * @param tileY the y coordinate of this tile
         * @return a completed file path (file path + file name)
         */
        public static String completeFilename(int zoom, int tileX, int tileY){

            // Example: zoom 5, x 1234567, y 89 gives 05/001/234/567/000/000 followed by /089.png
            // when BASE is selected.
            return filepath(zoom, tileX, tileY) + filename(tileY);
        }

        public static String filepath(int zoom, int tileX, int tileY){

            // Each coordinate is split into groups of three digits: millions, thousands and units.
            // This keeps each directory to at most 1000 entries. The zoom uses two digits.
            return zeroPad(zoom, 2) + File.separator
                    + zeroPad(tileX / 1000000, 3) + File.separator
                    + zeroPad(tileX / 1000 % 1000, 3) + File.separator
                    + zeroPad(tileX % 1000, 3) + File.separator
                    + zeroPad(tileY / 1000000, 3) + File.separator
                    + zeroPad(tileY / 1000 % 1000, 3);
        }

        public static String filename(int tileY){
            // The last three digits of y make up the file name. The extension follows the selected
            // server, so switching servers changes the cached file names.
            return File.separator + zeroPad(tileY % 1000, 3)
                    + ServersHandler.getServer().getFileExtension();
        }

        /**
         * Performs a zero padding on a given size and coordinant to get it's filename
         * <br/> PLEASE NOTE: private method
         * @param tileCoord the tile coordinant
         * @param size the size to adjust the zeros
         * @return the coordinant left-padded with zeros up to the given size
         */
        private static String zeroPad(int tileCoord, int size){

            String numStr = Integer.toString(tileCoord);
            // Values that are already as long as size, or longer, are left as they are. Example:
            // (7, 3) gives 007, and (1234, 3) stays 1234.
            numStr = (numStr.length() >= size ? numStr
                    : new String(new char[size - numStr.length()]).replace('\0', '0') + numStr);
            return numStr;
        }
    }

}
