/*
 * Resets the app's saved data once the user confirms with the screen's button: the saved items
 * and cached points of interest in the database, the downloaded offline bundles (the extracted
 * feeds and the images folder) and the "downloadedBundles" preference that lists them. The app
 * then starts again from MainActivity.
 */
package pt.solnonix.android.visitportugal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;

public class ResetActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);

		findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
	}

	private void reset() {
		DatabaseHelper db = new DatabaseHelper(this);
		db.deleteAllMeusConteudos();
		db.deleteAllPois();
		db.closeDB();

		// The folders that OfflineFragment extracts the bundles into; the feeds and the cached images
		// lie directly in them.
		for (String folder : new String[] { "/unzipped/", "/LazyList/" }) {
			File[] files = new File(Environment.getExternalStorageDirectory() + folder).listFiles();
			if (files != null)
				for (File file : files)
					file.delete();
		}

		getSharedPreferences("preffs", 0).edit().remove("downloadedBundles").commit();

		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
