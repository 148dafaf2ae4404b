package pt.qualevel.ipmaps.layers.poislayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import pt.qualevel.ipmaps.controllers.IpMapView;
import pt.qualevel.ipmaps.layers.IpBounds;
import pt.qualevel.ipmaps.layers.IpLayer;
import pt.qualevel.ipmaps.layers.popuplayer.PopUpsLayer;
import pt.qualevel.ipmaps.tilecache.TileCache;
import pt.qualevel.ipmaps.utilities.logs.L;

/**
 * Map layer that draws a list of POIs and routes taps and long presses to them; in multiple pick
 * mode taps toggle a per-POI selection flag instead.
 */
public class PoisLayer extends IpLayer
{
	private static final String CLASS_IDENTIFIER = PoisLayer.class.getSimpleName();
	private ArrayList<Poi> poiList;
	private Bitmap defaultIcon;
	private IpBounds bounds;
	
	private Bitmap defaultPickImage;
	/**
	 * One flag per entry of poiList, indexed the same way; created by setMultiplePickMode(true)
	 * and null otherwise.
	 */
	private boolean[] selectedPois;
	private boolean isInMultiplePickMode;
	
	// Parent IpMapView (caller)
	private IpMapView parentIpMapView;

	public PoisLayer(IpMapView ipMapView, IpBounds b, Bitmap defaultImg, Bitmap defaultPickImg)
	{
		parentIpMapView = ipMapView;
		defaultIcon = defaultImg;
		poiList = new ArrayList<Poi>();
		bounds = b;
		defaultPickImage = defaultPickImg;
		isInMultiplePickMode = false;
	}	
	
	/**
	 * The shadow bitmap argument is accepted but never stored.
	 */
	@Deprecated
	public PoisLayer(IpMapView ipMapView, IpBounds b, Bitmap defaultImg, Bitmap defautlImgShadow, Bitmap defaultPickImg)
	{
		parentIpMapView = ipMapView;
		defaultIcon = defaultImg;
		poiList = new ArrayList<Poi>();
		bounds = b;
		defaultPickImage = defaultPickImg;
		isInMultiplePickMode = false;
	}
	
	@Override
	public void draw (Canvas c, int zoom, float resolution)
	{
		float xx, yy;
		int i = 0;
		int w = 0;
		float centerOffsetY;
		
		// Margin in map units around the visible bounds, 20 times the zoom's resolution, so icons
		// partly off screen still get drawn.
		float res = TileCache.RESOLUTIONS_ARRAY[zoom];		
		w = (int) (20.0f * res);
		
		for (Poi poi : poiList)
		{
			if (insideVisibleBounds (poi, w))
			{
				float bitmapOffset = (float) (poi.getXm() - bounds.getLeft());
				xx = (float) (bitmapOffset / resolution * IpMapView.scaleFactor);
				// Without an offset the icon is shifted down by half its height, converted from
				// pixels to map units by multiplying by resolution.
				centerOffsetY = 0.0f;
				if(!poi.hasOffset()) {
					centerOffsetY = ((poi.getIconBitmap().getHeight() >> 1)*resolution);
				}
				// Screen y grows downward while map y grows upward, hence top minus the POI's y.
				yy = (float) ((float) ((bounds.getTop() - poi.getYm()) + centerOffsetY)/ resolution * IpMapView.scaleFactor);		
				
				if (!isInMultiplePickMode)
					poi.drawPoi (c, xx, yy);
				else {
					// Selected POIs get defaultIcon and unselected ones defaultPickImage; i must
					// follow the list index, so it advances even for skipped POIs.
					poi.drawPoiForSelectionMode(c, selectedPois[i] ? defaultIcon : defaultPickImage, xx, yy);
				}
			}
			// Incremented outside the bounds check so selectedPois[i] stays aligned with poiList.
			i++;
		}

		super.draw (c, zoom, resolution);
	}
	
	
	public Bitmap getDefaultBitmap()
	{
		return defaultIcon;
	}

	public void setDefaultBitmap (Bitmap defaultImg)
	{
		defaultIcon = defaultImg;
	}
	
	
	
	public boolean isInMultiplePickMode() {
		return isInMultiplePickMode;
	}


	/**
	 * Entering pick mode allocates a fresh all-false array sized to the current list, so every
	 * earlier selection is cleared. A POI added while in this mode gets an unselected flag at its
	 * own index; removing POIs leaves the array at its old size and out of step with the list.
	 */
	public void setMultiplePickMode(boolean isInSelectionMode) {
		this.isInMultiplePickMode = isInSelectionMode;
		if(this.isInMultiplePickMode)
		{
			selectedPois = new boolean[poiList.size()];
		} else
		{
			selectedPois = null;
		}
	}
	
	/**
	 * Returns null when not in pick mode, and an empty array when nothing is selected. The first
	 * pass counts so the result array has its exact size.
	 */
	public Poi[] getSelectedPois()
	{
		Poi[] selectedList = null; 
		if(this.isInMultiplePickMode)
		{
			int numSelected = 0;
			int size = poiList.size();			
			for(int i = 0; i < size; ++i)
			{
				if(this.selectedPois[i])
					++numSelected;			
			}
			
			selectedList = new Poi[numSelected];
			int j =0;
			for(int i = 0; i < size; ++i)
			{
				if(this.selectedPois[i])
				{
					++numSelected;
					selectedList[j++] = poiList.get(i);
				}			
			}
		}
		return selectedList;
	}

	public ArrayList<Poi> getPoiList()
	{
		return poiList;
	}

	/**
	 * Replaces the list reference without sorting it or resizing selectedPois.
	 */
	public void setPoiList (ArrayList<Poi> poiList) {
		this.poiList = poiList;
	}

	/**
	 * Adds a POI to the poisLayer according to its 'y' position
	 * NOTE: descending list of POIs according to its y position
	 * @param poi
	 */
	public void addPoi (Poi poi)
	{
		int high, size;
		double yA, yB;

		// Setting default icon if it doesn't have an icon
		if (poi.getIconBitmap() == null)
			poi.setIconBitmap(defaultIcon);

		// Since the POIs should be ordered by their y position, we must find the correct position
		yA = poi.getYm();

		// Stays -1 if no POI has a smaller y, and the new POI is then appended at the end.
		high = -1;
		size = poiList.size();
		
		// Find the first POI with a smaller 'y' position
		for (int i = size -1; i >= 0; --i)
		{
			if (size != 0)
			{
				yB = poiList.get(i).getYm();

				if (yA > yB)
				{
					high = i;
				}
			}
		}

		if (high != -1)
		{
			poiList.add (high, poi);
		}
		// else --> this is the smallest POI according to its 'y' position
		//	add to the end of the ArrayList
		else
		{
			poiList.add (poi);
		}

		// The new POI's flag goes in at its list index, unselected
		if (isInMultiplePickMode)
		{
			int at = (high != -1) ? high : size;
			boolean[] grown = new boolean[poiList.size()];
			System.arraycopy (selectedPois, 0, grown, 0, at);
			System.arraycopy (selectedPois, at, grown, at + 1, grown.length - at - 1);
			selectedPois = grown;
		}
	}

	public void removePoi (Poi poi)
	{
		if (poi != null)
		{
			poiList.remove (poi);
		}
	}

	public void removeAll()
	{
		poiList.clear();
	}

	/**
	 * w widens the bounds by that many map units on every side; 0 means strictly visible.
	 */
	private boolean insideVisibleBounds (Poi poi, int w)
	{
		if(poi.getXm() < bounds.getLeft()-w) return false;
		if (poi.getXm() > bounds.getRight()+w) return false;
		if (poi.getYm() > bounds.getTop()+w) return false;
		if (poi.getYm() < bounds.getBottom()-w) return false;

		return true;
	}

	/**
	 * Checks POIs in list order and stops at the first hit, so with descending y the POI lowest on
	 * screen comes first.
	 */
	public boolean onTap (final IpMapView mapView, final PopUpsLayer popUpLayer, int xx, int yy)
	{
		int size = poiList.size();
		Poi auxPoi;
		boolean objectFound = false;
		
		for (int i = 0; i < size && !objectFound; ++i)
		{
			auxPoi = poiList.get(i);
			if (insideVisibleBounds (auxPoi, 0))
			{
				if(this.isInMultiplePickMode)
				{
					// In pick mode a tap only toggles selection and does not open a popup.
					objectFound = auxPoi.hasSomeoneTouchedME(xx, yy);
					if(objectFound)
					{
						this.selectedPois[i] = !this.selectedPois[i]; // change selection state
						L.w(CLASS_IDENTIFIER, "Calling IPMapView onDraw!");
					
						parentIpMapView.invalidate(); // redraw after changes
					}
				} else
				{
					objectFound = auxPoi.onTouch(mapView,popUpLayer,xx,yy);
				}
			}
		}
		return objectFound;
	}

	public boolean onLongPress (final IpMapView mapView, final PopUpsLayer popUpLayer, int xx, int yy, int zoom, float resolution, Context context)
	{
		Poi poi = null;
		int size, w;
		boolean touched;

		w = 0;
		size = poiList.size();
		touched = false;

		// Stops at the first POI whose onLongTouch reports a hit.
		for (int i = 0; i < size && !touched; i++)
		{
			poi = poiList.get (i);

			if (insideVisibleBounds (poi, w))
			{
				touched = poi.onLongTouch (mapView, popUpLayer, xx, yy);
			}
		}

		return touched;
	}

	// Returns the visible POI under the given position, or null if none
	public Poi getTouchedPoi(final IpMapView mapView, final PopUpsLayer popUpLayer, int xx, int yy) {
		int size = poiList.size();
		Poi poi = null;
		boolean objectFound = false;
		for (int i = 0; i < size && !objectFound; ++i) {
			poi = poiList.get(i);
			if (insideVisibleBounds (poi, 0)) {
				// Uses onLongTouch as the hit test, so it carries whatever side effects that
				// method has.
				if(poi.onLongTouch(mapView,popUpLayer,xx,yy)) {
					return poi;
				}
			}

		}
		return null;
	}

}
