package pt.qualevel.ipmaps.tilecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Like Android, gives null for a resource that is no image (TileCache decodes a colour), where
 * Robolectric's legacy shadow throws. Tests that build the map name it in their shadows.
 */
@Implements(BitmapFactory.class)
public class ShadowQuietBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            return ShadowBitmapFactory.decodeResource(res, id, options);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
