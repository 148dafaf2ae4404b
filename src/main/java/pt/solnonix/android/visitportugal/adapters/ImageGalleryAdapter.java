/*
 * Pages a ViewPager through a list of ready-made ImageViews. Each page's key object is the
 * ImageView itself: it is added to the container when instantiated and removed when destroyed.
 */
package pt.solnonix.android.visitportugal.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import pt.solnonix.android.visitportugal.utilities.logs.L;

public class ImageGalleryAdapter extends PagerAdapter {

    private static final String CLASS_IDENTIFIER = ImageGalleryAdapter.class.getSimpleName();

    private List<ImageView> mImagesList = new ArrayList<ImageView>();

    public ImageGalleryAdapter(){
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // Returning the view itself as the page key is what lets isViewFromObject compare by
        // identity.
        ImageView iv = mImagesList.get(position);
        container.addView(iv);
        return iv;
    }

    /**
     * The position argument is ignored; the view is always appended to the end of the list.
     */
    public void addView(ImageView object, int position){
        mImagesList.add(object);
    }

    @Override
    public int getCount() {
        return mImagesList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A view still in the list reports its index. One that is gone returns POSITION_NONE, so
        // the pager drops its page after notifyDataSetChanged.
        int index = mImagesList.indexOf (object);
        if (index == -1)
            index = POSITION_NONE;
        return index;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View)object);
    }

    /*
        Remove the page's view from the container
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Fetching by position throws if the list no longer has that index; the exception is
            // caught and only logged.
            container.removeView( mImagesList.get(position));
        } catch (Exception e) {
            L.w(CLASS_IDENTIFIER, "Tried to destroy item at index: " + position);
        }
    }
}
