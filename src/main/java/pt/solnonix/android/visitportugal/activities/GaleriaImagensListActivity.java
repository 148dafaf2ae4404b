/*
 * Lists the photos of the "images" extra (image URLs), one row each through
 * ImageGalleryListAdapter. Tapping a photo opens GaleriaImagensActivity on the same list, at that
 * photo.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.adapters.ImageGalleryListAdapter;

public class GaleriaImagensListActivity extends FragmentActivity {

	/**
	 * Kept past onCreate because the click listener forwards this same list;
	 * getStringArrayListExtra gives null when the intent carries no "images" extra.
	 */
	private ArrayList<String> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galeria_list);

		mImages = getIntent().getStringArrayListExtra("images");

		ListView list = (ListView) findViewById(R.id.galeria_list);
		list.setAdapter(new ImageGalleryListAdapter(this, R.layout.row_galeria_imagens, mImages));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GaleriaImagensListActivity.this, GaleriaImagensActivity.class);
				intent.putStringArrayListExtra("images", mImages);
				// The adapter shows mImages in list order, so a row's position is also that
				// photo's index in the forwarded list: tapping the third row sends 2.
				intent.putExtra("position", position);
				// This activity is not finished, so going back from the gallery shows the list
				// again.
				startActivity(intent);
			}
		});
	}
}
