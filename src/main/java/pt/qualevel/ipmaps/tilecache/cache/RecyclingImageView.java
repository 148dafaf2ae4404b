package pt.qualevel.ipmaps.tilecache.cache;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that the tile cache loads images into; each map tile (IpTile) is one.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }
}
