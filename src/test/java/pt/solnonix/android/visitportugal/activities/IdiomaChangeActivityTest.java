package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class IdiomaChangeActivityTest {

	/**
	 * Picks Portuguese on the language screen of the account and returns the app started again; the
	 * addresses asked for from then on are left in AppDriver.requests().
	 */
	private static MainActivity changeToPortuguese(MainActivity main) {
		AppDriver.openAccountEntry(main, 1);
		IdiomaChangeActivity idioma = AppDriver.startNext(main, IdiomaChangeActivity.class);
		((Spinner) idioma.findViewById(R.id.idiomaSpinner)).setSelection(1);
		AppDriver.requests();
		idioma.findViewById(R.id.idiomaButton).performClick();
		AppDriver.settle();
		return AppDriver.startNext(idioma, MainActivity.class);
	}

	@Test
	public void contentComesInTheNewLanguage() {
		MainActivity main = AppDriver.start();
		AppDriver.downloadBundle(main, 1);
		main = changeToPortuguese(main);

		assertEquals(1, main.getSharedPreferences("preffs", 0).getInt("language_code", -1));
		assertEquals("pt", main.getString(R.string.language));
		List<String> asked = AppDriver.requests();
		assertTrue(asked.toString(), asked.contains(main.getString(R.string.urlVisit) + "pt/api-pesquisa/bundles/1/0"));
		// the home screen asks again for the experiences that it showed in English
		assertTrue(asked.toString(), asked.contains(main.getString(R.string.urlVisit) + "pt/api-pesquisa/devolver_experiencias"));

		// the downloaded places and suggestions are kept once each, in the new language
		DatabaseHelper db = new DatabaseHelper(main);
		assertTrue(db.getPoiById("1001").getUrl().contains("/pt/"));
		assertTrue(db.getSugestaoById("2001").getUrl().contains("/pt/"));
		db.closeDB();
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void withNothingDownloadedTheTabletStartsAgainInTheNewLanguage() {
		MainActivity main = changeToPortuguese(AppDriver.start());

		assertFalse(main.getResources().getBoolean(R.bool.portrait_only));
		assertTrue(AppDriver.requests().contains(main.getString(R.string.urlVisit) + "pt/api-pesquisa/devolver_experiencias"));
	}
}
