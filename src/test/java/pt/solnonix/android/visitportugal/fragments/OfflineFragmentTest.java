/*
 * Exercises the offline contents screen. A category and a region are picked in two spinners, and
 * their bundle is asked for and confirmed. The results are then checked with the network off on
 * home, search, near me, the detail and my contents. The helpers follow one pattern: act on a
 * view, call AppDriver.settle so queued work finishes, then read the latest dialog or toast. The
 * checks cover three stores: the "downloadedBundles" preference, the LazyList folder on external
 * storage for images, and the places database reached through DatabaseHelper.
 */
package pt.solnonix.android.visitportugal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.activities.MainActivity;
import pt.solnonix.android.visitportugal.activities.PertoMimDetailActivity;
import pt.solnonix.android.visitportugal.activities.SearchListActivity;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;

/**
 * Offline contents from the slide menu: bundles downloaded, unzipped and updated, then read with no
 * network by home, search, near me and the detail; the user's my contents downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFragmentTest {

	@Test
	public void downloadsTwoBundlesThatTheScreensShowWithNoNetwork() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		// The update button stays hidden until at least one bundle has been downloaded.
		assertFalse(main.findViewById(R.id.actualizarConteudos).isShown());

		// download returns the dialog it confirmed, so its title can still be read after the
		// click.
		Dialog asked = download(main, "Monuments", "Lisboa");
		assertEquals(main.getString(R.string.downloadBundleInformation), text(asked, R.id.title));
		download(main, "All categories", "Porto");

		// each bundle is kept as "category,region"; its feed and its images are unzipped
		assertEquals("102,1;0,2;", main.getSharedPreferences("preffs", Context.MODE_PRIVATE).getString("downloadedBundles", ""));
		assertEquals(main.getString(R.string.terminou_download), ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.actualizarConteudos).isShown());
		// The file names are listed while still online, so an image URL's hashCode can be looked
		// up in them after the network is off.
		List<String> cached = Arrays.asList(new File(Environment.getExternalStorageDirectory(), "LazyList").list());

		AppDriver.setNetwork(false);
		// the suggestions of a bundle are kept under their experiences
		AppDriver.openMenu(main, R.string.home);
		ListView experiences = (ListView) main.findViewById(R.id.exp_list);
		// The row is found by its text, and its index is passed as both the position and the id of
		// the click.
		int culture = position(experiences, "Culture and heritage");
		experiences.performItemClick(experiences.getChildAt(culture), culture, culture);
		AppDriver.settle();
		Adapter suggestions = ((AdapterView<?>) main.findViewById(R.id.sugestoes_list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < suggestions.getCount(); i++) {
			// Each adapter item is a Sugestao, and its place name is the value collected here.
			names.add(((Sugestao) suggestions.getItem(i)).getTs_poi_nome());
		}
		assertTrue(names.contains("Baroque Porto"));

		AppDriver.openMenu(main, R.string.search);
		// An empty search offline must list places from both downloaded regions, and Praia do
		// Guincho, in neither bundle, must be absent.
		main.findViewById(R.id.search_button).performClick();
		AppDriver.settle();
		AdapterView<?> results = (AdapterView<?>) AppDriver.startNext(main, SearchListActivity.class).findViewById(R.id.search_results_list);
		assertNotEquals(-1, position(results, "Torre de Belém"));
		assertNotEquals(-1, position(results, "Museu de Serralves"));
		assertEquals(-1, position(results, "Praia do Guincho"));

		AppDriver.openMenu(main, R.string.near);
		ListView near = (ListView) main.findViewById(R.id.perto_mim_list);
		int row = position(near, "Torre de Belém");
		PontoInteresse belem = (PontoInteresse) near.getAdapter().getItem(row);
		// Cached images are named by the hashCode of their URL, so this shows the place's search
		// image was unzipped.
		assertTrue(cached.contains(String.valueOf(belem.getSs_imagem_pesquisa().hashCode())));
		// The thumbnail must differ in width from the no_photo_thumbnail placeholder; see
		// assertShowsImage.
		assertShowsImage(near.getChildAt(row).findViewById(R.id.perto_mim_thumb_image), R.drawable.no_photo_thumbnail);
		assertNotEquals(-1, position(near, "Museu de Serralves"));

		near.performItemClick(near.getChildAt(row), row, row);
		PertoMimDetailActivity detail = AppDriver.startNext(main, PertoMimDetailActivity.class);
		// The detail must stay open offline instead of finishing itself.
		assertFalse(detail.isFinishing());
		assertEquals("Torre de Belém", text(detail.getWindow().getDecorView(), R.id.detail_title));
		assertShowsImage(detail.findViewById(R.id.detail_image), R.drawable.no_photo_principal);
	}

	@Test
	public void updateFetchesEveryDownloadedBundleAgain() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		download(main, "Monuments", "Lisboa");
		download(main, "Museums", "Porto");
		// the places and images kept on the device are lost
		DatabaseHelper db = new DatabaseHelper(main);
		db.deleteAllPois();
		File images = new File(Environment.getExternalStorageDirectory(), "LazyList");
		for (File file : images.listFiles()) {
			file.delete();
		}

		// The update button asks first; confirm accepts its dialog.
		main.findViewById(R.id.actualizarConteudos).performClick();
		AppDriver.settle();
		confirm(main);

		assertEquals(main.getString(R.string.terminou_download), ShadowToast.getTextOfLatestToast());
		List<String> names = new ArrayList<String>();
		// Every place returned must have its image file back, and both bundles' places must be
		// among them.
		for (PontoInteresse place : db.getPontoInteresse("0", "0", 1)) {
			names.add(place.getTs_poi_nome());
			assertTrue(new File(images, String.valueOf(place.getSs_imagem_pesquisa().hashCode())).exists());
		}
		assertTrue(names.contains("Torre de Belém"));
		assertTrue(names.contains("Museu de Serralves"));
	}

	@Test
	public void anUpdateHandsOnEachPlaceOfItsBundleOnce() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		download(main, "Monuments", "Lisboa");
		main.findViewById(R.id.actualizarConteudos).performClick();
		AppDriver.settle();
		confirm(main);
		List<String> names = new ArrayList<String>();
		// Counting the name in the controller's list shows whether a place was handed on more than
		// once when the bundle was fetched again.
		for (PontoInteresse place : ModelsController.getPontosInteresseList()) {
			names.add(place.getTs_poi_nome());
		}
		assertEquals(1, Collections.frequency(names, "Torre de Belém"));
	}

	@Test
	public void aBundleWhoseDownloadBreaksOffIsNotKept() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		// The Monuments/Lisboa bundle's zip name is given to failRequests before the download is
		// confirmed.
		AppDriver.failRequests("bundle_1_102.zip");
		download(main, "Monuments", "Lisboa");
		assertEquals(main.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		// The preference still holds only the default empty string, so the broken bundle was not
		// recorded.
		assertEquals("", main.getSharedPreferences("preffs", Context.MODE_PRIVATE).getString("downloadedBundles", ""));
	}

	@Test
	public void downloadsMyContentsOnceSignedIn() throws Exception {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		// With no one logged in, the button opens a please_login dialog instead of downloading.
		main.findViewById(R.id.downloadConteudos).performClick();
		AppDriver.settle();
		assertEquals(main.getString(R.string.please_login), text(ShadowDialog.getLatestDialog(), R.id.description));

		AppDriver.logIn(main, "offline-" + System.nanoTime());
		// The add URL ends with the token and a slash; the ids are appended to it below.
		String trip = main.getString(R.string.urlVisit) + main.getString(R.string.language) + "/api-pesquisa/trip-planner/add/"
				+ main.getSharedPreferences("preffs", Context.MODE_PRIVATE).getString("token", "") + "/";
		// openStream sends the GET request, and close discards the body.
		new URL(trip + "1005").openStream().close();
		new URL(trip + "2002").openStream().close();
		AppDriver.openMenu(main, R.string.offlineContent);
		main.findViewById(R.id.downloadConteudos).performClick();
		AppDriver.settle();
		assertEquals(main.getString(R.string.terminou_download), ShadowToast.getTextOfLatestToast());

		AppDriver.setNetwork(false);
		AppDriver.openMenu(main, R.string.contents);
		// The phone list id is read directly; both saved items must now come from what was
		// downloaded.
		AdapterView<?> contents = (AdapterView<?>) main.findViewById(R.id.meusConteudosList);
		assertNotEquals(-1, position(contents, "Praia do Guincho"));
		assertNotEquals(-1, position(contents, "Baroque Porto"));
	}

	@Test
	public void anEmptyChoiceOrNoNetworkDownloadsNothing() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		// Routes in Porto offers no bundle, so a noBundle dialog appears with its back button
		// hidden.
		select(main, R.id.categorias_spinner, "Routes");
		select(main, R.id.regioes_spinner, "Porto");
		main.findViewById(R.id.disponibilizarOffline).performClick();
		AppDriver.settle();
		Dialog none = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.noBundle), text(none, R.id.title));
		assertFalse(none.findViewById(R.id.back).isShown());
		none.findViewById(R.id.confirm).performClick();
		AppDriver.settle();
		// Confirming only closes the dialog; no bundle is recorded.
		assertFalse(none.isShowing());
		assertEquals("", main.getSharedPreferences("preffs", Context.MODE_PRIVATE).getString("downloadedBundles", ""));

		// with no network the choices come from the database and nothing is asked for
		AppDriver.setNetwork(false);
		AppDriver.openMenu(main, R.string.offlineContent);
		select(main, R.id.categorias_spinner, "Monuments");
		select(main, R.id.regioes_spinner, "Lisboa");
		main.findViewById(R.id.disponibilizarOffline).performClick();
		AppDriver.settle();
		// Only the no-connection toast appears; assertSame shows that no new dialog was opened.
		assertEquals(main.getString(R.string.noConnectionFoundNotification), ShadowToast.getTextOfLatestToast());
		assertSame(none, ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void onATabletTheUpdateShowsOnceABundleIsDownloaded() {
		MainActivity main = AppDriver.start();
		AppDriver.openMenu(main, R.string.offlineContent);
		// On a tablet, the update lives in actualizar_container and is hidden until a bundle
		// exists.
		assertFalse(main.findViewById(R.id.actualizar_container).isShown());
		download(main, "Monuments", "Lisboa");
		assertTrue(main.findViewById(R.id.actualizar_container).isShown());

		AppDriver.setNetwork(false);
		AppDriver.openMenu(main, R.string.near);
		// Near me offline lists a place from the bundle downloaded on the tablet.
		assertNotEquals(-1, position((AdapterView<?>) main.findViewById(R.id.perto_mim_list), "Torre de Belém"));
	}

	/** Chooses a category and a region on the offline screen, asks for their bundle and accepts it. */
	private static Dialog download(MainActivity main, String category, String region) {
		// Both spinners are set before the button is clicked, so the request uses that pair.
		select(main, R.id.categorias_spinner, category);
		select(main, R.id.regioes_spinner, region);
		main.findViewById(R.id.disponibilizarOffline).performClick();
		AppDriver.settle();
		return confirm(main);
	}

	/**
	 * Accepts the most recent dialog, waits for the work it starts, and returns it so callers can
	 * still read its views.
	 */
	private static Dialog confirm(MainActivity main) {
		Dialog asked = ShadowDialog.getLatestDialog();
		asked.findViewById(R.id.confirm).performClick();
		AppDriver.settle();
		return asked;
	}

	private static void select(MainActivity main, int spinnerId, String name) {
		Spinner spinner = (Spinner) main.findViewById(spinnerId);
		int position = position(spinner, name);
		// A name that is not offered fails here, rather than selecting position -1.
		assertNotEquals(-1, position);
		spinner.setSelection(position);
	}

	/** The position of the row that shows this text, or -1: every row, as scrolling shows them. */
	private static int position(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row for each index, and findText
			// searches it for the exact text.
			if (AppDriver.findText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	private static String text(Dialog dialog, int id) {
		// Dialog text is read from the dialog window's decor view.
		return text(dialog.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view shows a loaded image rather than its placeholder. */
	private static void assertShowsImage(View view, int placeholder) {
		// Only the widths are compared, so a loaded image as wide as the placeholder counts as the
		// placeholder; the placeholder is decoded from resources on each call.
		int shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
		assertNotEquals(BitmapFactory.decodeResource(view.getResources(), placeholder).getWidth(), shown);
	}
}
