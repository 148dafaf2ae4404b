/*
 * Drives the delete screen for saved places, which is reached from my contents on the main screen.
 * One test deletes a ticked place. Another deletes with nothing ticked and then with a refused
 * token. A third lets the server's reply arrive after the screen is destroyed. After each change,
 * my contents is read back both offline and online to see which places stay saved.
 */
package pt.solnonix.android.visitportugal.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.AppDriver;
import pt.solnonix.android.visitportugal.R;
import pt.solnonix.android.visitportugal.fragments.MeusConteudosFragmentTest;

/** Deleting saved places from my contents (ApagarConteudosActivity), online, and what stays offline. */
@RunWith(RobolectricTestRunner.class)
public class ApagarConteudosActivityTest {

	/**
	 * The only title that should be left once "Praia do Guincho" is gone; searching "Serralves"
	 * adds this place.
	 */
	private static final List<String> SERRALVES = Arrays.asList("Museu de Serralves");

	/** Opens the delete screen from my contents on screen, ticks the row of this place (if any) and taps delete. */
	private static ApagarConteudosActivity chooseAndDelete(MainActivity main, String name) {
		// The main screen must already show my contents, whose delete button starts the delete
		// screen.
		main.findViewById(R.id.apagar_button).performClick();
		ApagarConteudosActivity delete = AppDriver.startNext(main, ApagarConteudosActivity.class);
		if (name != null) {
			AbsListView choice = (AbsListView) delete.findViewById(R.id.apagarMeusConteudosList);
			// The row's view with id back is what ticks it; rows are looked up among the list's
			// children on screen.
			AppDriver.row(choice, name).findViewById(R.id.back).performClick();
		}
		// This tap only opens a confirmation dialog (or the "nothing to remove" one); callers
		// confirm it themselves.
		delete.findViewById(R.id.apagar_button).performClick();
		return delete;
	}

	@Test
	public void deletesTheChosenPlace_andItStaysGoneOffline() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "deleter" + System.nanoTime());
		AppDriver.addToMyContents(main, "Guincho");
		AppDriver.addToMyContents(main, "Serralves");

		MeusConteudosFragmentTest.openMyContents(main);
		ApagarConteudosActivity delete = chooseAndDelete(main, "Praia do Guincho");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the ticked place by its title.
		assertEquals("Praia do Guincho", ((TextView) confirm.findViewById(R.id.description)).getText());
		confirm.findViewById(R.id.confirm).performClick();
		AppDriver.settle();
		AbsListView choice = (AbsListView) delete.findViewById(R.id.apagarMeusConteudosList);
		assertEquals(SERRALVES, AppDriver.rowTexts(choice, R.id.apagar_meus_conteudos_title));

		// the place itself stays known to the app (its detail seen again), but not as saved
		AppDriver.openPlace(main, "Guincho");
		// Both the offline read and the online reload must agree that only Serralves is saved.
		AppDriver.setNetwork(false);
		assertEquals(SERRALVES, AppDriver.rowTexts(MeusConteudosFragmentTest.openMyContents(main), R.id.meus_conteudos_title));
		AppDriver.setNetwork(true);
		assertEquals(SERRALVES, AppDriver.rowTexts(MeusConteudosFragmentTest.openMyContents(main), R.id.meus_conteudos_title));
	}

	@Test
	public void removesNothingWhenNoneIsChosenOrTheServerRefuses() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "keeper" + System.nanoTime());
		AppDriver.addToMyContents(main, "Guincho");

		MeusConteudosFragmentTest.openMyContents(main);
		// With no row ticked, the dialog's title says there is nothing to remove.
		chooseAndDelete(main, null);
		TextView title = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title);
		assertEquals(main.getString(R.string.nothing_to_remove), title.getText());

		// The server refuses this token, so the confirmed delete below must leave the place in the
		// list.
		main.getSharedPreferences("preffs", 0).edit().putString("token", "expired").commit();
		ApagarConteudosActivity delete = chooseAndDelete(main, "Praia do Guincho");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		AppDriver.settle();
		// One row stays: the refused delete removed nothing from the screen's list.
		assertEquals(1, ((AbsListView) delete.findViewById(R.id.apagarMeusConteudosList)).getAdapter().getCount());
	}

	@Test
	public void theServersReplyAfterTheScreenIsGoneStillRemovesThePlace() {
		MainActivity main = AppDriver.start();
		AppDriver.logIn(main, "leaver" + System.nanoTime());
		AppDriver.addToMyContents(main, "Guincho");
		AppDriver.addToMyContents(main, "Serralves");

		MeusConteudosFragmentTest.openMyContents(main);
		main.findViewById(R.id.apagar_button).performClick();
		// Built here and not through startNext so the controller is kept, which lets the test
		// destroy the screen below.
		ActivityController<ApagarConteudosActivity> screen = Robolectric.buildActivity(ApagarConteudosActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		AbsListView choice = (AbsListView) screen.get().findViewById(R.id.apagarMeusConteudosList);
		AppDriver.row(choice, "Praia do Guincho").findViewById(R.id.back).performClick();
		screen.get().findViewById(R.id.apagar_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		// The screen is destroyed before settle() lets the request's reply reach the main thread,
		// so the removal must happen without the screen.
		screen.pause().stop().destroy();
		AppDriver.settle();
		AppDriver.setNetwork(false);
		// Offline, my contents comes from what the app stored, which must no longer hold Guincho.
		assertEquals(SERRALVES, AppDriver.rowTexts(MeusConteudosFragmentTest.openMyContents(main), R.id.meus_conteudos_title));
		AppDriver.setNetwork(true);
	}
}
