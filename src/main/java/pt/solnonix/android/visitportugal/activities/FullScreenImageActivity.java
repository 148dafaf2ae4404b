/*
 * Shows the image of the "image_url" extra alone on the whole screen, loaded through
 * ImageRequester with the principal placeholder while it arrives.
 */
package pt.solnonix.android.visitportugal.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.requesters.ImageRequester;

public class FullScreenImageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);

		ImageView image = (ImageView) findViewById(R.id.full_screen_image);

		// The view's layout size (match_parent) sets no limit, so the image keeps its full size
		// and the view scales it to the screen.
		ImageRequester.setContext(this);
		ImageRequester.setMaxWidth(image.getLayoutParams().width);
		ImageRequester.setMaxHeight(image.getLayoutParams().height);
		ImageRequester.setPlaceholder(R.drawable.no_photo_principal);
		ImageRequester.DisplayImage(getIntent().getStringExtra("image_url"), image);
	}
}
