/*
 * Walks the offline bundle chain end to end on Robolectric. A zip is written to external storage
 * and unzipped, and PoiDetailUpdateBundleRequester reads the feed file for that zip's name. The
 * feed is parsed and split into POIs and suggestions, stored by
 * InsertBundlePoisAndSuggestionsOnDB, and queried back. The test class is itself the receiver for
 * both requesters: the callbacks at the bottom record the feed text, the failure code and a stored
 * flag, which the tests assert on after idling the main looper. Other tests cover a missing feed
 * file and cancelling a bundle update while its dialog shows.
 */
package pt.solnonix.android.visitportugal.requesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pt.solnonix.android.visitportugal.classes.UnzipFile;
import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.interfaces.poiDetailUpdateReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBReceiver;
import pt.solnonix.android.visitportugal.interfaces.poiToDBUpdateReceiver;
import pt.solnonix.android.visitportugal.models.Experiencia;
import pt.solnonix.android.visitportugal.models.ModelsController;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.requesters.OfflineRequester.InsertBundlePoisAndSuggestionsOnDB;

/**
 * The offline bundle as OfflineFragment chains it: the feed zip is unzipped, its feed file read,
 * parsed, split into POIs and suggestions and stored for offline search and suggestions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineBundleTest implements poiDetailUpdateReceiver, poiToDBReceiver {

    /**
     * Two POIs: 101 with tids 12 and 3, and 102 with tid 12. Three suggestions: 201 with tids 5,
     * 12 and 3, priority 2 and a link to 101; 202 with tid 5 and no priority; 203 with tid 7.
     */
    private static final String FEED = "{\"response\":{\"docs\":["
            + "{\"entity_id\":\"101\",\"bundle\":\"museu\",\"tid\":[\"12\",\"3\"],\"ts_poi_nome\":\"Castelo\",\"geos_geocoords\":\"38.71,-9.13\"},"
            + "{\"entity_id\":\"102\",\"bundle\":\"museu\",\"tid\":[\"12\"],\"ts_poi_nome\":\"Alfama\",\"geos_geocoords\":\"38.71,-9.13\"},"
            + "{\"entity_id\":\"201\",\"bundle\":\"sugestoes\",\"tid\":[\"5\",\"12\",\"3\"],\"ts_poi_nome\":\"Zeta walk\",\"itm_field_prioridade_sugestao\":[2],"
            + "\"related_links\":[{\"entity_id\":\"101\",\"bundle\":\"museu\",\"ts_poi_nome\":\"Castelo\"}]},"
            + "{\"entity_id\":\"202\",\"bundle\":\"sugestoes\",\"tid\":[\"5\"],\"ts_poi_nome\":\"Alpha walk\",\"related_links\":[]},"
            + "{\"entity_id\":\"203\",\"bundle\":\"sugestoes\",\"tid\":[\"7\"],\"ts_poi_nome\":\"Elsewhere\",\"related_links\":[]}]}}";

    private Activity activity;
    private DatabaseHelper db;
    private String feed;
    /**
     * The value -1 marks that no failure was reported. The missing-file test expects 0 here.
     */
    private int failedCode = -1;
    /**
     * Set only by poiToDBRequestSucceeded once the store task reports back.
     */
    private boolean stored;

    @Before
    public void setUp() {
        // Background work runs inline. The callbacks still arrive through the main looper, which
        // is why the tests idle it after each execute().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The requesters take an Activity, and the cancel test relies on it to show a dialog, so a
        // real set-up activity is used.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new DatabaseHelper(activity);
        // The experience list is static and outlives each test. It is reset here so that only
        // experience 5 is loaded, which decides which suggestions get stored.
        ModelsController.getExperienciasList().clear();
        ModelsController.getExperienciasList().add(new Experiencia("5", "Walks", 1, ""));
    }

    @Test
    public void downloadedFeedZipEndsUpInTheOfflineDatabase() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(ext, "lisboa.zip")));
        // The entry name is the feed file the requester looks for under unzipped/ for lisboa.zip,
        // as the missing-file test shows for absent.zip.
        zip.putNextEntry(new ZipEntry("lisboa_feed_en.json"));
        zip.write(FEED.getBytes("UTF-8"));
        zip.close();

        // Unzipping has to happen before the requester runs, because the requester reads the
        // extracted file and not the zip.
        new UnzipFile(ext + "/lisboa.zip", ext + "/unzipped/").unzip();
        new PoiDetailUpdateBundleRequester(activity, this, "lisboa.zip").execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The text comes back line by line with a newline after the single line, hence FEED +
        // "\n".
        assertEquals(FEED + "\n", feed);

        ArrayList<PontoInteresse> pois = new ArrayList<>();
        ArrayList<Sugestao> sugestoes = new ArrayList<>();
        // Same split as the saved-items path: "sugestoes" becomes a suggestion, anything else a
        // POI.
        for (Poi_Suggestion item : new Poi_SuggestionParser(feed).getItems()) {
            if ("sugestoes".equals(item.getBundle())) {
                sugestoes.add(Sugestao.cast_from_poi_suggestion_to_suggestion(item));
            } else {
                pois.add(PontoInteresse.cast_from_poi_suggestion_to_poi(item));
            }
        }
        // Idling the looper below delivers poiToDBRequestSucceeded, which sets stored.
        new InsertBundlePoisAndSuggestionsOnDB(db, pois, sugestoes, "0", activity, this).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, stored);

        // Suggestions of an experience: priority first, then name.
        List<Sugestao> walks = db.getAllSugestoesFromExperiencia(5);
        // 201 has priority 2 and 202 has none. So 201 leads even though "Zeta walk" sorts after
        // "Alpha walk" by name.
        assertEquals("201", walks.get(0).getEntity_id());
        assertEquals("202", walks.get(1).getEntity_id());
        assertEquals(2, walks.size());
        // Filed under no loaded experience, a suggestion is not stored.
        assertNull(db.getSugestaoById("203"));

        // Offline search: only items filed under every chosen id.
        ArrayList<Poi_Suggestion> found = db.getPoiSugestionWithId(new ArrayList<>(Arrays.asList("12", "3")), "0", 1);
        // For ids 12 and 3: 101 has both, 102 lacks 3, 201 has both, and 202 and 203 have neither.
        // That leaves Castelo and Zeta walk.
        assertEquals(2, found.size());
        assertEquals("Castelo", found.get(0).getTs_poi_nome());
        assertEquals("Zeta walk", found.get(1).getTs_poi_nome());
    }

    @Test
    public void missingFeedFileIsReportedAsFailure() {
        // No zip was unzipped for absent.zip, so there is no feed file to read.
        new PoiDetailUpdateBundleRequester(activity, this, "absent.zip").execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(feed);
        // The failure callback reports code 0, and the success callback never fires, so feed stays
        // null.
        assertEquals(0, failedCode);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "unzipped/absent_feed_en.json").exists());
    }

    @Test
    public void cancelledBundleUpdateClosesItsDialogAndReportsFailure() {
        // Held in a one-element array so the anonymous receiver can write it.
        final int[] updateFailed = {-1};
        InsertBundleUpdateRequester save = new InsertBundleUpdateRequester(db, new ArrayList<PontoInteresse>(), "0", activity,
                new poiToDBUpdateReceiver() {
                    public void poiToDBUpdateRequestSucceeded(String output) {
                    }

                    public void poiToDBUpdateRequestFailed(int statusCode) {
                        updateFailed[0] = statusCode;
                    }
                });
        // A no-op executor keeps the background work from ever running. The task stays pending, so
        // it can be cancelled while its dialog is still up.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        save.execute();
        // The dialog is shown by execute() itself, before any background work.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        save.cancel(true);
        // Idling delivers the cancellation on the main thread. That closes the dialog and reports
        // failure code 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, updateFailed[0]);
    }

    @Override
    public void poiDetailUpdateRequestSucceeded(String output) {
        feed = output;
    }

    @Override
    public void poiDetailUpdateRequestFailed(int statusCode) {
        failedCode = statusCode;
    }

    @Override
    public void poiToDBRequestSucceeded(String output) {
        stored = true;
    }

    @Override
    public void poiToDBRequestFailed(int statusCode) {
    }
}
