/*
 * Drives the suggestion detail screen with Robolectric, starting from the home screen each time.
 * openTilesAndPastries walks into the Gastronomy suggestions and taps the second one. The small
 * helpers read back the title, the description, the related-link rows and what share sends. The
 * first test follows a related link to a second suggestion, from there to a place, and then to the
 * full-screen image. The second test opens the same screens online, turns the network off with
 * AppDriver.setNetwork, and checks that only the details opened before come back from storage.
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.fragments.SugestoesFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class DetalheActivityTest {

	/** From the start: "Gastronomy", then its suggestion "Tiles and pastries". */
	private static DetalheActivity openTilesAndPastries() {
		MainActivity main = AppDriver.start();
		// Checking row 1 first guards the tap below: if the list order changes, the test fails
		// here instead of silently opening some other suggestion.
		assertTrue(SugestoesFragmentTest.openGastronomy(main).get(1).startsWith("Tiles and pastries - "));
		((AbsListView) main.findViewById(R.id.sugestoes_list)).performItemClick(null, 1, 1);
		// startNext gives the DetalheActivity that the tap on the list asked the main screen to
		// start.
		return AppDriver.startNext(main, DetalheActivity.class);
	}

	private static String text(Activity activity, int id) {
		// The text is trimmed so that padding spaces or line breaks in the layout do not break the
		// equality checks.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	private static List<String> relatedLinks(DetalheActivity detail) {
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.related_linksView);
		List<String> names = new ArrayList<String>();
		// Reads the poi_name view inside each child row in layout order, so the returned list
		// matches the screen from top to bottom.
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) rows.getChildAt(i).findViewById(R.id.poi_name)).getText().toString());
		}
		return names;
	}

	/** Taps the related link in this row and gives the screen it asks for. */
	private static Intent openRelated(DetalheActivity detail, int row) {
		((ViewGroup) detail.findViewById(R.id.related_linksView)).getChildAt(row).performClick();
		// peekNextStartedActivity leaves the intent queued, so AppDriver.startNext can still open
		// that screen afterwards, as both tests do after openRelated.
		return shadowOf(detail).peekNextStartedActivity();
	}

	/** Taps share and gives what is sent: the subject, then the text. */
	private static List<String> share(DetalheActivity detail) {
		Menu menu = shadowOf(detail).getOptionsMenu();
		// The first menu item is taken as share. getNextStartedActivity removes the started intent
		// from the queue, and the send intent is read from its EXTRA_INTENT extra.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		return Arrays.asList(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showsASuggestionWithItsLinksShareAndImage() {
		DetalheActivity detail = openTilesAndPastries();

		assertEquals("Tiles and pastries", text(detail, R.id.detail_title));
		assertEquals("A museum of tiles, then custard tarts by the river.", text(detail, R.id.detail_description));
		((View) detail.findViewById(R.id.text_seeMore).getParent()).performClick();
		// The tap goes to the parent of the text_seeMore label, and the label then switches to
		// Read less.
		assertEquals("Read less", text(detail, R.id.text_seeMore));
		assertEquals(Arrays.asList("Museu Nacional do Azulejo", "A morning in Belém"), relatedLinks(detail));
		assertEquals(Arrays.asList("Tiles and pastries", "http://localhost:8089/en/node/2005"), share(detail));

		// the suggestion is fetched by its id
		openRelated(detail, 1);
		// The intent that openRelated(detail, 1) only peeked is still queued, so this opens row 1,
		// A morning in Belém.
		DetalheActivity related = AppDriver.startNext(detail, DetalheActivity.class);
		assertEquals("A morning in Belém", text(related, R.id.detail_title));
		assertEquals(Arrays.asList("Torre de Belém", "Mosteiro dos Jerónimos"), relatedLinks(related));
		assertEquals(Arrays.asList("A morning in Belém", "http://localhost:8089/en/node/2001"), share(related));
		// its place, by id (PertoMimDetailActivityTest opens a place from a listed suggestion's link)
		Intent place = openRelated(related, 0);
		// Row 0 of the related suggestion is a place, so its intent names PertoMimDetailActivity
		// and carries only the id that is checked here; that screen is not started.
		assertEquals(PertoMimDetailActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("1001", place.getStringExtra("id"));

		// the image full screen, as the stand-in serves it (320 x 240)
		related.findViewById(R.id.detail_image).performClick();
		// The image tap on the related suggestion opens FullScreenImageActivity, whose ImageView
		// must hold a decoded bitmap.
		FullScreenImageActivity image = AppDriver.startNext(related, FullScreenImageActivity.class);
		ImageView view = (ImageView) image.findViewById(R.id.full_screen_image);
		assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void offlineShowsWhatWasSeenOnline() {
		DetalheActivity online = openTilesAndPastries();
		openRelated(online, 1);
		// Opening the related suggestion while online stores its detail. The place in its row 0 is
		// never opened, and the offline checks below depend on that.
		AppDriver.startNext(online, DetalheActivity.class);

		AppDriver.setNetwork(false);
		// This is the same path as the online one, now answered from what was stored.
		DetalheActivity detail = openTilesAndPastries();
		assertEquals("Tiles and pastries", text(detail, R.id.detail_title));
		// only the links whose detail is stored: the place was never opened
		assertEquals(Arrays.asList("A morning in Belém"), relatedLinks(detail));

		// Offline, A morning in Belém is the only remaining link, so it is at row 0 here rather
		// than row 1 as it was online.
		openRelated(detail, 0);
		DetalheActivity related = AppDriver.startNext(detail, DetalheActivity.class);
		assertEquals("A morning in Belém", text(related, R.id.detail_title));
		// Share still gives the same subject and node address, built from the stored copy.
		assertEquals(Arrays.asList("A morning in Belém", "http://localhost:8089/en/node/2001"), share(related));
	}
}
