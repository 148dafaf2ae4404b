/*
 * Changes the app's language. The spinner offers the languages of idiomaList_supr (by their names,
 * in the same order); confirming stores the chosen index as "language_code" and applies that
 * language as MainActivity does. The offline bundles listed in "downloadedBundles" are then
 * fetched again in the new language, one after the other: the bundle's feed zip is downloaded and
 * extracted, its feed read and parsed, and UpdateBundlesChangeLanguageRequester writes its points
 * of interest and suggestions to the database. When no bundle is left, the shared lists that the
 * screens reuse while they hold items (experiences, categories, regions, localities) are emptied,
 * so that they are asked for again in the new language, and MainActivity starts again.
 */
package pt.solnonix.android.visitportugal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.classes.UnzipFile;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.BaseRequesterReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiDetailReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.BundleParser;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.requesters.BaseRequester;
import pt.solnonix.android.visitportugal.requesters.PoiDetailBundleRequester;
import pt.solnonix.android.visitportugal.requesters.UpdateBundlesChangeLanguageRequester;

/**
 * Its own receiver for each step of a bundle's update: the bundle's information
 * (BaseRequesterReceiver), its feed (poiDetailReceiver) and the database write (poiToDBReceiver).
 * A step that fails moves on to the next bundle.
 */
public class IdiomaChangeActivity extends FragmentActivity implements BaseRequesterReceiver, poiDetailReceiver, poiToDBReceiver {

	private Context mContext = this;
	private Spinner mLanguageSpinner;
	private SharedPreferences settings;
	private DatabaseHelper db;
	/**
	 * The downloaded bundles, each stored as "categoria,regiao", and the index of the one being
	 * updated.
	 */
	private String[] mBundles;
	private int mBundleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idioma_change);

		settings = getSharedPreferences("preffs", Context.MODE_PRIVATE);
		db = new DatabaseHelper(mContext);

		mLanguageSpinner = (Spinner) findViewById(R.id.idiomaSpinner);
		mLanguageSpinner.setSelection(settings.getInt("language_code", 0));

		findViewById(R.id.idiomaButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLanguage(mLanguageSpinner.getSelectedItemPosition());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.closeDB();
	}

	private void changeLanguage(int pos) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("language_code", pos);
		editor.commit();

		// Applied here too, not only by the restarted MainActivity, so that the bundles below are
		// asked for in the new language.
		Locale locale = new Locale(getResources().getStringArray(R.array.idiomaList_supr)[pos]);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		String downloadedBundles = settings.getString("downloadedBundles", "");
		mBundles = "".equals(downloadedBundles) ? new String[0] : downloadedBundles.split(";");
		updateBundle(0);
	}

	/**
	 * Asks for the information of bundle index in the current language, or starts MainActivity
	 * again, at the top of the task, once every bundle has been through.
	 */
	private void updateBundle(int index) {
		mBundleIndex = index;
		if (index < mBundles.length) {
			String[] ids = mBundles[index].split(",");
			// stored as "categoria,regiao"; the request expects regiao first
			new BaseRequester(mContext, this, getResources().getString(R.string.urlVisit) + getResources().getString(R.string.language) + "/api-pesquisa/bundles/" + ids[1] + "/" + ids[0]).execute();
		} else {
			ModelsController.getExperienciasList().clear();
			ModelsController.getCategoriasList().clear();
			ModelsController.getRegioesList().clear();
			ModelsController.getLocalidadesList().clear();
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void baseRequestSucceeded(String response) {
		try {
			new FeedDownloader().execute(new BundleParser(response).getItem().getBundle_url());
		} catch (JSONException e) {
			e.printStackTrace();
			updateBundle(mBundleIndex + 1);
		}
	}

	@Override
	public void baseRequestFailed(int requestStatusCode) {
		updateBundle(mBundleIndex + 1);
	}

	@Override
	public void poiDetailRequestSucceeded(String response) {
		ModelsController.getPontosInteresseList().clear();
		ModelsController.getSugestoesList().clear();

		ArrayList<Poi_Suggestion> pois_suggestion = new ArrayList<Poi_Suggestion>();
		try {
			pois_suggestion.addAll(new Poi_SuggestionParser(response).getItems());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Suggestions go to the shared list that the requester reads; the rest are points.
		for (Poi_Suggestion item : pois_suggestion) {
			if ("sugestoes".equals(item.getBundle()))
				ModelsController.getSugestoesList().add(Sugestao.cast_from_poi_suggestion_to_suggestion(item));
			else
				ModelsController.getPontosInteresseList().add(PontoInteresse.cast_from_poi_suggestion_to_poi(item));
		}
		new UpdateBundlesChangeLanguageRequester(db, ModelsController.getPontosInteresseList(), "0", mContext, this).execute();
	}

	@Override
	public void poiDetailRequestFailed(int requestStatusCode) {
		updateBundle(mBundleIndex + 1);
	}

	@Override
	public void poiToDBRequestSucceeded(String response) {
		updateBundle(mBundleIndex + 1);
	}

	@Override
	public void poiToDBRequestFailed(int requestStatusCode) {
		updateBundle(mBundleIndex + 1);
	}

	/**
	 * Downloads a bundle's feed zip to external storage, named after the URL's last segment as
	 * OfflineFragment names it, and extracts it into the unzipped folder; PoiDetailBundleRequester
	 * then reads the feed of the current language from there.
	 */
	private class FeedDownloader extends AsyncTask<String, Void, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, mContext.getText(R.string.request), mContext.getText(R.string.downloading), true);
			mProgressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... url) {
			String name = url[0].substring(url[0].lastIndexOf('/') + 1);
			String zipFile = Environment.getExternalStorageDirectory() + "/" + name;
			try {
				InputStream input = new URL(url[0]).openStream();
				OutputStream output = new FileOutputStream(zipFile);
				byte[] data = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.close();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new UnzipFile(zipFile, Environment.getExternalStorageDirectory() + "/unzipped/").unzip();
			return name;
		}

		@Override
		protected void onPostExecute(String name) {
			mProgressDialog.dismiss();
			new PoiDetailBundleRequester(mContext, IdiomaChangeActivity.this, name).execute();
		}
	}
}
