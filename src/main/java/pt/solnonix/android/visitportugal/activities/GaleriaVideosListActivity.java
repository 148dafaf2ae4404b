/*
 * Lists the thumbnails of a place's videos ("videos_thumbs" extra) through
 * ImageGalleryListAdapter. Tapping one opens the URL at the same index of the "videos_urls" extra
 * in whatever app views it.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.ImageGalleryListAdapter;

public class GaleriaVideosListActivity extends FragmentActivity {

	private ArrayList<String> mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galeria_list);

		mUrls = getIntent().getStringArrayListExtra("videos_urls");

		ListView list = (ListView) findViewById(R.id.galeria_list);
		list.setAdapter(new ImageGalleryListAdapter(this, R.layout.row_galeria_imagens, getIntent().getStringArrayListExtra("videos_thumbs")));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrls.get(position))));
			}
		});
	}
}
