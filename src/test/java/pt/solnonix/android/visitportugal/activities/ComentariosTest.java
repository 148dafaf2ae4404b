/*
 * Exercises comments on a place's detail through the real screens: writing them inline or on the
 * add screen, listing all and my own, and deleting. It also checks the prompts shown with no
 * login, an expired token and no network, and the grid layouts on a tablet. Activities are started
 * from the intents the previous screen sent. A covered screen is brought back with
 * AppDriver.resume so that it reloads. The helpers at the end read comment bodies straight from
 * the adapters and dismiss each dialog they read.
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.fragments.ContaUtilizadorFragment;
import pt.solnonix.android.visitportugal.models.Comentario;

/**
 * A place's comments: the latest under its detail, all of them, adding one inline or on its own
 * screen, my comments from the detail or the account menu and deleting them; without a login, with
 * an expired one, with no network, and on a tablet. Each run logs in a new user, since the
 * stand-in keeps the comments of every test.
 */
@RunWith(RobolectricTestRunner.class)
public class ComentariosTest {

	@Test
	public void addsTwoCommentsSeesThemAndDeletesOne() {
		MainActivity main = AppDriver.start();
		String user = "commenter-" + System.nanoTime();
		AppDriver.logIn(main, user);
		PertoMimDetailActivity detail = AppDriver.openPlace(main, "Guincho");

		// After a comment is sent, the detail's latest-comment area shows the logged-in user's
		// name and the new text.
		comment(detail, "Windy but wonderful");
		assertEquals(user, text(detail, R.id.comment_user_name));
		assertEquals("Windy but wonderful", text(detail, R.id.comment_description));

		detail.findViewById(R.id.ver_todos_comentarios_layout).performClick();
		TodosComentariosActivity all = AppDriver.startNext(detail, TodosComentariosActivity.class);
		// The add screen is opened from the all-comments menu item, not from the detail's own
		// field.
		all.onOptionsItemSelected(new RoboMenuItem(R.id.addComment));
		AdicionarComentarioActivity add = AppDriver.startNext(all, AdicionarComentarioActivity.class);
		((EditText) add.findViewById(R.id.comentario_edit_text)).setText("Surf & sand / dunes");
		add.findViewById(R.id.comentario_send_button).performClick();
		AppDriver.settle();
		// A successful send closes the add screen; the failed send in the no-login test leaves it
		// open.
		assertTrue(add.isFinishing());
		// The all-comments screen reloads only when it pauses and resumes, as when the add screen
		// closes over it.
		AppDriver.resume(all);
		List<String> texts = bodies((AdapterView<?>) all.findViewById(R.id.comentariosListView));
		// Newest first: the comment added second is at index 0 and the first one at index 1.
		assertEquals(0, texts.indexOf("Surf & sand / dunes"));
		assertEquals(1, texts.indexOf("Windy but wonderful"));
		AppDriver.resume(detail);
		assertEquals("Surf & sand / dunes", text(detail, R.id.comment_description));

		detail.findViewById(R.id.ver_meus_comentarios_layout).performClick();
		MeusComentariosActivity mine = AppDriver.startNext(detail, MeusComentariosActivity.class);
		AdapterView<?> list = (AdapterView<?>) mine.findViewById(R.id.MeusComentariosList);
		assertEquals(Arrays.asList("Surf & sand / dunes", "Windy but wonderful"), bodies(list));
		// Tapping a row's container selects that comment for deletion; row 0 is the newest.
		list.getChildAt(0).findViewById(R.id.container).performClick();
		// delete() returns the fresh screen that the old one starts to reload, so the old
		// reference must be replaced.
		mine = delete(mine);
		assertEquals(Arrays.asList("Windy but wonderful"), bodies((AdapterView<?>) mine.findViewById(R.id.MeusComentariosList)));
	}

	@Test
	public void sendsAfterTheFirstTapOnlyFocusedTheField() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "focuser-" + System.nanoTime());
		PertoMimDetailActivity detail = AppDriver.openPlace(main, "Guincho");
		EditText field = (EditText) detail.findViewById(R.id.comentar_edit_text);
		// Once logged in, the field can take focus, unlike in the no-login test where it is not
		// focusable.
		assertTrue(field.requestFocus());
		field.setText("Sent from the keyboard");
		// Only the keyboard's send action is used here, with no tap on the field first, unlike
		// comment().
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppDriver.settle();
		assertEquals("Sent from the keyboard", text(detail, R.id.comment_description));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
	public void myCommentsFromTheAccountMenuOnATablet() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "tablet-" + System.nanoTime());
		PertoMimDetailActivity detail = AppDriver.openPlace(main, "Jerónimos");
		comment(detail, "Cloister at noon");
		detail.findViewById(R.id.ver_todos_comentarios_layout).performClick();
		TodosComentariosActivity all = AppDriver.startNext(detail, TodosComentariosActivity.class);
		assertEquals(0, bodies((AdapterView<?>) all.findViewById(R.id.comentariosGridView)).indexOf("Cloister at noon"));

		// Position 3 of the account menu is "my comments".
		AppDriver.openAccountEntry(main, 3);
		MeusComentariosActivity mine = AppDriver.startNext(main, MeusComentariosActivity.class);
		assertEquals(Arrays.asList("Cloister at noon"), bodies((AdapterView<?>) mine.findViewById(R.id.MeusComentariosGrid)));
		// Select-all ticks every comment, so after the delete the grid must be empty.
		mine.findViewById(R.id.checkBoxSelectAll).performClick();
		mine = delete(mine);
		assertEquals(0, ((AdapterView<?>) mine.findViewById(R.id.MeusComentariosGrid)).getAdapter().getCount());
	}

	@Test
	public void withoutALoginTheScreensAskForOne() {
		MainActivity main = AppDriver.start();
		PertoMimDetailActivity detail = AppDriver.openPlace(main, "Belém");

		// other users' comments are still shown
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comments).getVisibility());
		// Without a login the field can't take focus, so a tap only reaches its click handler,
		// which asks for a login.
		assertFalse(detail.findViewById(R.id.comentar_edit_text).isFocusable());
		detail.findViewById(R.id.comentar_edit_text).performClick();
		assertEquals(detail.getString(R.string.please_login), dialogText());
		detail.findViewById(R.id.ver_meus_comentarios_layout).performClick();
		assertEquals(detail.getString(R.string.please_login), dialogText());
		// Neither of the taps above started another screen.
		assertNull(shadowOf(detail).getNextStartedActivity());

		detail.findViewById(R.id.ver_todos_comentarios_layout).performClick();
		TodosComentariosActivity all = AppDriver.startNext(detail, TodosComentariosActivity.class);
		all.onOptionsItemSelected(new RoboMenuItem(R.id.addComment));
		AdicionarComentarioActivity add = AppDriver.startNext(all, AdicionarComentarioActivity.class);
		((EditText) add.findViewById(R.id.comentario_edit_text)).setText("Anonymous");
		add.findViewById(R.id.comentario_send_button).performClick();
		AppDriver.settle();
		// Without a login the add screen stays open and shows the login prompt as a toast.
		assertFalse(add.isFinishing());
		assertEquals(add.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

		// an expired login: my comments say so, forget it and lead to the account screen
		main.getSharedPreferences("preffs", 0).edit().putString("token", "expired").putString("user", "old").commit();
		AppDriver.openAccountEntry(main, 3);
		MeusComentariosActivity mine = AppDriver.startNext(main, MeusComentariosActivity.class);
		assertEquals(mine.getString(R.string.please_login), dialogText());
		// The refused token is cleared to an empty string, not removed.
		assertEquals("", main.getSharedPreferences("preffs", 0).getString("token", null));
		// The dialog's neutral button sends the user to the main screen, which must open on the
		// account fragment.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.neutral).performClick();
		Intent account = shadowOf(mine).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, account).setup().get();
		AppDriver.settle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.activity_main) instanceof ContaUtilizadorFragment);
	}

	@Test
	public void showsStoredCommentsWithNoNetwork() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "offline-" + System.nanoTime());
		PertoMimDetailActivity detail = AppDriver.openPlace(main, "Azulejo");
		comment(detail, "Deleted later");
		comment(detail, "Blue and white");
		detail.findViewById(R.id.ver_meus_comentarios_layout).performClick();
		MeusComentariosActivity mine = AppDriver.startNext(detail, MeusComentariosActivity.class);
		((AdapterView<?>) mine.findViewById(R.id.MeusComentariosList)).getChildAt(1).findViewById(R.id.container).performClick();
		delete(mine);
		AppDriver.resume(detail);

		AppDriver.setNetwork(false);
		// A new start() empties the app's shared lists, so with the network off what follows can
		// only come from what the app stored on the device.
		main = AppDriver.start();
		detail = AppDriver.openPlace(main, "Azulejo");
		assertEquals("Blue and white", text(detail, R.id.comment_description));
		detail.findViewById(R.id.ver_todos_comentarios_layout).performClick();
		TodosComentariosActivity all = AppDriver.startNext(detail, TodosComentariosActivity.class);
		List<String> texts = bodies((AdapterView<?>) all.findViewById(R.id.comentariosListView));
		assertTrue(texts.contains("Blue and white"));
		assertFalse(texts.contains("Deleted later"));
		all.onOptionsItemSelected(new RoboMenuItem(R.id.addComment));
		// Offline, adding a comment stops at the no-connection dialog and opens no add screen.
		assertEquals(all.getString(R.string.noConnectionFoundNotification), dialogText());
		assertNull(shadowOf(all).getNextStartedActivity());

		AppDriver.openAccountEntry(main, 3);
		mine = AppDriver.startNext(main, MeusComentariosActivity.class);
		assertEquals(Arrays.asList("Blue and white"), bodies((AdapterView<?>) mine.findViewById(R.id.MeusComentariosList)));
		mine.findViewById(R.id.checkBoxSelectAll).performClick();
		mine.findViewById(R.id.apagar_button).performClick();
		// With no network the delete doesn't ask for confirmation; it reports that comments can't
		// be removed.
		assertEquals(mine.getString(R.string.impossibleRemoveComments), ShadowToast.getTextOfLatestToast());
		AppDriver.setNetwork(true);
	}

	/** Writes a comment in the detail's own field and sends it from the keyboard. */
	private static void comment(PertoMimDetailActivity detail, String text) {
		EditText field = (EditText) detail.findViewById(R.id.comentar_edit_text);
		// The tap comes first because it is what the detail's click handler sees; sending works
		// without it too, as the focus test shows.
		field.performClick();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppDriver.settle();
	}

	/** Deletes the chosen comments, confirming, and returns the screen that reloads them. */
	private static MeusComentariosActivity delete(MeusComentariosActivity mine) {
		// Comments must already be selected; the tap opens the confirmation dialog, which is
		// confirmed here.
		mine.findViewById(R.id.apagar_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		AppDriver.settle();
		// After deleting, the screen starts a new copy of itself, which is returned so callers
		// read the reloaded list.
		return AppDriver.startNext(mine, MeusComentariosActivity.class);
	}

	private static List<String> bodies(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		// Bodies come from the adapter's items, not from row views, so rows that aren't laid out
		// are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((Comentario) list.getAdapter().getItem(i)).getBody());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.description)).getText().toString();
		// The dialog is dismissed after reading, so a later call fails on isShowing unless a new
		// dialog was shown.
		dialog.dismiss();
		return text;
	}
}
