/*
 * Each test starts the app with AppDriver and opens a place with AppDriver.openPlace by a word
 * from its name; one test reaches it through a suggestion's related link instead. The screen is
 * read with three helpers: text reads one label, rows reads the first TextView of each row in a
 * shown container, and tap clicks a row and returns the intent it started. Started intents are
 * taken with getNextStartedActivity, which removes them from the shadow's queue, so a null result
 * means nothing was started since the last read. The offline test depends on an online opening
 * earlier in the same test having stored the place.
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.models.Sugestao;

/**
 * A place's detail, opened from search results: its fields, the actions that hand it to other
 * apps, its photo and video galleries, and the stored copy with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class PertoMimDetailActivityTest {

	@Test
	public void showsEachFieldOfAPlace() {
		// Belém leads to Torre de Belém, a place whose fields are all filled, so every row and
		// label has a value to check.
		PertoMimDetailActivity detail = AppDriver.openPlace(AppDriver.start(), "Belém");

		assertEquals("Torre de Belém", text(detail, R.id.detail_title));
		assertEquals("Monument", text(detail, R.id.detail_type));
		assertEquals("7 km", text(detail, R.id.detail_distance));
		assertEquals(Arrays.asList("210 000 101"), rows(detail, R.id.telefone_container));
		assertEquals(Arrays.asList("http://www.example.com/torre-de-belem"), rows(detail, R.id.website_container));
		assertEquals(Arrays.asList("belem@example.com"), rows(detail, R.id.email_container));
		assertEquals("Address: Avenida Brasília\n1400-038 Lisboa", text(detail, R.id.detail_address));
		// Each tab row joins its title and its text with " :" and no space after the colon, as the
		// expected strings show.
		assertEquals(Arrays.asList("Opening hours :Tuesday to Sunday, 10:00 to 17:30.", "Tickets :Adults 6 euros; under 12 free."),
				rows(detail, R.id.tabs_layout));
		assertTrue(text(detail, R.id.detail_description).startsWith("Description: A sixteenth-century fortified tower"));
		// The photo and video counts are text labels, so they are compared as strings.
		assertEquals("3", text(detail, R.id.photos_number));
		assertEquals("1", text(detail, R.id.videos_number));
	}

	@Test
	public void hidesWhatAPlaceLacks() {
		PertoMimDetailActivity detail = AppDriver.openPlace(AppDriver.start(), "Guincho");

		// no phone, website, e-mail nor tabs: their rows and the contacts heading are gone
		for (int id : new int[] { R.id.telefone_container, R.id.website_container, R.id.email_container,
				R.id.contacts_separator, R.id.tabs_layout }) {
			// GONE rather than INVISIBLE, so these rows take no space; rows() would also return an
			// empty list for them.
			assertEquals(View.GONE, detail.findViewById(id).getVisibility());
		}
		assertEquals("Address: Estrada do Guincho\n2750-642 Cascais", text(detail, R.id.detail_address));
		assertEquals("0", text(detail, R.id.videos_number));
		// With zero videos the tap starts no activity and shows the noVideoGallery toast instead.
		detail.findViewById(R.id.videos_layout).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(detail.getString(R.string.noVideoGallery), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensWithOnlyItsIdFromASuggestionsLink() {
		MainActivity main = AppDriver.start();
		AbsListView experiences = (AbsListView) main.findViewById(R.id.exp_list);
		experiences.performItemClick(experiences.getAdapter().getView(0, null, experiences), 0, 0);
		// Settles after opening the first experience so that its suggestion list is filled before
		// it is searched.
		AppDriver.settle();
		AbsListView suggestions = (AbsListView) main.findViewById(R.id.sugestoes_list);
		// The suggestion is found by its name rather than its position, so the order of the list
		// does not matter here.
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
			if ("A morning in Belém".equals(((Sugestao) suggestions.getAdapter().getItem(i)).getTs_poi_nome())) {
				suggestions.performItemClick(suggestions.getAdapter().getView(i, null, suggestions), i, i);
			}
		}
		DetalheActivity suggestion = AppDriver.startNext(main, DetalheActivity.class);
		((ViewGroup) suggestion.findViewById(R.id.related_linksView)).getChildAt(0).performClick();
		// the link passes no name, contacts nor address: the screen shows them from node-detail
		PertoMimDetailActivity detail = AppDriver.startNext(suggestion, PertoMimDetailActivity.class);

		assertEquals("Torre de Belém", text(detail, R.id.detail_title));
		assertEquals(Arrays.asList("belem@example.com"), rows(detail, R.id.email_container));
		assertEquals("3", text(detail, R.id.photos_number));
	}

	@Test
	public void actionsStartTheirIntents() {
		MainActivity main = AppDriver.start();
		PertoMimDetailActivity detail = AppDriver.openPlace(main, "Jerónimos");

		// phones split on '-', websites on ';': a row opens its own entry
		assertEquals(Arrays.asList("210 000 102", "210 000 103"), rows(detail, R.id.telefone_container));
		// Row 1 holds the second number from the split on '-'. The dial intent carries it after
		// "tel:" exactly as shown, spaces included.
		Intent dial = tap(detail, R.id.telefone_container, 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:210 000 103", dial.getDataString());
		// The second website row holds the address that came after the ';'.
		assertEquals("http://www.example.org/jeronimos", tap(detail, R.id.website_container, 1).getDataString());

		detail.findViewById(R.id.direction_layout).performClick();
		// Only the end of the directions address is checked: the destination coordinates given as
		// daddr.
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().endsWith("&daddr=38.6979,-9.2068"));

		// onOptionsItemSelected is called directly with a fake menu item, without building the
		// menu. The send intent is then taken from the EXTRA_INTENT extra of the started intent.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Mosteiro dos Jerónimos", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://localhost:8089/en/node/1002", share.getStringExtra(Intent.EXTRA_TEXT));

		// with no SIM ready, a phone row dials nothing
		shadowOf((TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// The SIM state is set on the TelephonyManager that the activity gets from
		// getSystemService. A null result means the tap started nothing.
		assertNull(tap(detail, R.id.telefone_container, 0));

		// Azulejo is opened for its e-mail rows. Row 1 is its second address, and the send intent
		// again comes out of EXTRA_INTENT.
		detail = AppDriver.openPlace(main, "Azulejo");
		Intent email = tap(detail, R.id.email_container, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// EXTRA_EMAIL is a string array, and the single recipient is at index 0.
		assertEquals("visitas@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void photoGalleryOpensAtTheTappedPhoto() {
		PertoMimDetailActivity detail = AppDriver.openPlace(AppDriver.start(), "Belém");

		// The main image tap passes the first photo's address in the image_url extra. Only the
		// extra is checked; the screen is not started.
		detail.findViewById(R.id.detail_image).performClick();
		assertEquals("http://localhost:8089/images/belem_1.png",
				shadowOf(detail).getNextStartedActivity().getStringExtra("image_url"));

		detail.findViewById(R.id.photos_layout).performClick();
		GaleriaImagensListActivity photos = AppDriver.startNext(detail, GaleriaImagensListActivity.class);
		ListView list = (ListView) photos.findViewById(R.id.galeria_list);
		assertEquals(3, list.getAdapter().getCount());
		// Tapping position 2, the third photo, must open a pager that holds all three photos and
		// starts on index 2, not 0.
		list.performItemClick(list.getChildAt(2), 2, 2);
		ViewPager pager = (ViewPager) AppDriver.startNext(photos, GaleriaImagensActivity.class).findViewById(R.id.poi_image_view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void videoGalleryOpensTheTappedVideo() {
		PertoMimDetailActivity detail = AppDriver.openPlace(AppDriver.start(), "Belém");

		detail.findViewById(R.id.videos_layout).performClick();
		GaleriaVideosListActivity videos = AppDriver.startNext(detail, GaleriaVideosListActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.galeria_list);
		assertEquals(1, list.getAdapter().getCount());
		// The tap hands the video address to an ACTION_VIEW intent rather than to a screen of the
		// app.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://localhost:8089/videos/belem_tour", play.getDataString());
	}

	@Test
	public void showsTheStoredPlaceWithNoNetwork() {
		// The first opening, made online, stores the place. The second opening, after
		// setNetwork(false), must show it from that copy.
		AppDriver.openPlace(AppDriver.start(), "Belém");
		AppDriver.setNetwork(false);
		PertoMimDetailActivity detail = AppDriver.openPlace(AppDriver.start(), "Belém");

		assertEquals("Torre de Belém", text(detail, R.id.detail_title));
		assertEquals(Arrays.asList("210 000 101"), rows(detail, R.id.telefone_container));
		// Both tab rows come back from storage.
		assertEquals(2, rows(detail, R.id.tabs_layout).size());
		assertEquals("3", text(detail, R.id.photos_number));
		detail.findViewById(R.id.photos_layout).performClick();
		// The photo gallery still opens from the stored copy, unlike the videos below.
		AppDriver.startNext(detail, GaleriaImagensListActivity.class);
		// videos need the network
		assertEquals("0", text(detail, R.id.videos_number));
		detail.findViewById(R.id.videos_layout).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Offline, the videos tap shows the no-connection toast, not the noVideoGallery toast that
		// a place with no videos gives online.
		assertEquals(detail.getString(R.string.noConnectionFoundNotification), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void opensFromTheTabletResultsInLandscape() {
		PertoMimDetailActivity detail = AppDriver.openPlace(AppDriver.start(), "Jerónimos");

		// With the tablet qualifiers the detail screen asks for landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		assertEquals("Mosteiro dos Jerónimos", text(detail, R.id.detail_title));
		// Both website rows are listed, in the order the split on ';' gives them.
		assertEquals(Arrays.asList("http://www.example.com/jeronimos", "http://www.example.org/jeronimos"),
				rows(detail, R.id.website_container));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** The texts of the rows in this container, if it is shown. */
	private static List<String> rows(Activity activity, int id) {
		// Each container read here holds one row view per entry, with its text in the row's first
		// child.
		ViewGroup container = (ViewGroup) activity.findViewById(id);
		List<String> texts = new ArrayList<String>();
		// The visibility test sits in the loop condition, so a hidden container gives an empty
		// list rather than its leftover rows.
		for (int i = 0; container.getVisibility() == View.VISIBLE && i < container.getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(0)).getText().toString().trim());
		}
		return texts;
	}

	/** Taps the row at this index of the container and returns the intent it started. */
	private static Intent tap(Activity activity, int id, int index) {
		((ViewGroup) activity.findViewById(id)).getChildAt(index).performClick();
		// getNextStartedActivity removes the intent from the queue, so each tap sees only its own
		// intent, or null when it started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}
}
