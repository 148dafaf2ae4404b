/*
 * Drives the insert tasks straight into a DatabaseHelper and checks what its getters return. The
 * tests cover the order and replacement of saved items, lists stored twice coming back once each,
 * tab and comment rows being replaced, and a failing POI detail insert leaving no transaction
 * open. storeMeusConteudos mirrors the saved-items screen: it parses a docs list, splits it by
 * bundle and runs the two insert tasks in turn.
 */
package pt.solnonix.android.visitportugal.requesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.solnonix.android.visitportugal.database.DatabaseHelper;
import pt.solnonix.android.visitportugal.models.Categoria;
import pt.solnonix.android.visitportugal.models.Comentario;
import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Regiao;
import pt.solnonix.android.visitportugal.models.Sugestao;
import pt.solnonix.android.visitportugal.models.Tab;
import pt.solnonix.android.visitportugal.parsers.Poi_SuggestionParser;
import pt.solnonix.android.visitportugal.requesters.PoiDetailRequester.InsertPoiTabOnDB;

/**
 * What the screens store for offline use and read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsertOnDBTest {

    private DatabaseHelper db;

    @Before
    public void setUp() {
        // Running each task's work inline on the calling thread means every execute() has written
        // its rows before the next line reads the database.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** Stores the user's saved items as MeusConteudosFragment does with the server's list. */
    private void storeMeusConteudos(String docs) throws Exception {
        // The parser expects the docs array inside a response object, so the raw item objects are
        // wrapped here.
        ArrayList<Poi_Suggestion> items = new Poi_SuggestionParser("{\"response\":{\"docs\":[" + docs + "]}}").getItems();
        ArrayList<PontoInteresse> pois = new ArrayList<>();
        ArrayList<Sugestao> sugestoes = new ArrayList<>();
        for (Poi_Suggestion item : items) {
            // Items with bundle "sugestoes" become Sugestao rows. Every other bundle becomes a
            // PontoInteresse row.
            if ("sugestoes".equals(item.getBundle())) {
                sugestoes.add(Sugestao.cast_from_poi_suggestion_to_suggestion(item));
            } else {
                pois.add(PontoInteresse.cast_from_poi_suggestion_to_poi(item));
            }
        }
        // The full parsed list is stored as the saved-items list first. The split POIs and
        // suggestions are stored after it.
        new InsertMeusConteudosOnDB(db, items).execute();
        new InsertMeusConteudosPoisAndSuggestionsToDB(db, pois, sugestoes, 0).execute();
    }

    @Test
    public void savedItemsListNewestFirstAndARefreshDropsRemovedOnes() throws Exception {
        // Each item gets a created stamp: the POI 1400000100 and the walk 1400000200. These stamps
        // decide the order of the list read back.
        String poi = "{\"entity_id\":\"101\",\"bundle\":\"museu\",\"tid\":[\"12\"],\"ts_poi_nome\":\"Castelo\",\"geos_geocoords\":\"38.71,-9.13\",\"created\":\"1400000100\"}";
        String walk = "{\"entity_id\":\"201\",\"bundle\":\"sugestoes\",\"tid\":[\"5\"],\"ts_poi_nome\":\"Walk\",\"related_links\":[],\"created\":\"1400000200\"}";
        storeMeusConteudos(poi + "," + walk);
        ArrayList<Poi_Suggestion> saved = db.getAllMeusConteudos();
        assertEquals(2, saved.size());
        // The walk's stamp 1400000200 is larger than the POI's 1400000100, so the walk (201) comes
        // first and the POI second.
        assertEquals("201", saved.get(0).getEntity_id());
        assertEquals("1400000100", saved.get(1).getCreated());

        // Storing a list with only the POI must replace the saved items, so the walk (201)
        // disappears rather than staying beside it.
        storeMeusConteudos(poi);
        saved = db.getAllMeusConteudos();
        assertEquals(1, saved.size());
        assertEquals("101", saved.get(0).getEntity_id());
    }

    @Test
    public void spinnerListsStoredTwiceComeBackOncePerTidByName() {
        ArrayList<Categoria> categorias = new ArrayList<>(Arrays.asList(new Categoria("12", "Museus", 1), new Categoria("3", "Alojamento", 0)));
        ArrayList<Regiao> regioes = new ArrayList<>(Arrays.asList(new Regiao("9", "Norte", "0", "41.1", "-8.6"), new Regiao("8", "Centro", "0", "40.2", "-8.4")));
        // Storing the same two categories and two regions twice must still yield two of each, not
        // four.
        for (int i = 0; i < 2; i++) {
            new InsertCategoriasOnDB(db, categorias).execute();
            new InsertRegioesOnDB(db, regioes).execute();
        }
        List<Categoria> storedCategorias = db.getAllCategorias();
        assertEquals(2, storedCategorias.size());
        // Alojamento comes back before Museus, and Centro before Norte. That is name order, the
        // reverse of the order in which they were inserted.
        assertEquals("Alojamento", storedCategorias.get(0).toString());
        assertEquals("12", storedCategorias.get(1).getId());
        List<Regiao> storedRegioes = db.getAllRegioes();
        assertEquals(2, storedRegioes.size());
        assertEquals("Centro", storedRegioes.get(0).toString());
        assertEquals("9", storedRegioes.get(1).getTid());
    }

    @Test
    public void poiTabsAndMyCommentsAreReplacedNotAdded() {
        new InsertPoiTabOnDB(db, "101", new ArrayList<>(Arrays.asList(new Tab("Horario", "<p>9-17</p>"), new Tab("Precos", "<p>5</p>")))).execute();
        // The second insert for POI 101 carries a single tab. It replaces both earlier tabs
        // instead of adding to them.
        new InsertPoiTabOnDB(db, "101", new ArrayList<>(Arrays.asList(new Tab("Horario", "<p>10-18</p>")))).execute();
        ArrayList<Tab> tabs = db.getTabsOfPoi("101");
        assertEquals(1, tabs.size());
        assertEquals("<p>10-18</p>", tabs.get(0).getValue());

        new InsertMeusComentariosOnDB(db, new ArrayList<>(Arrays.asList(
                new Comentario("1", "u", "Ana", "Old", "b", "3", "101", "Castelo", "1400000100")))).execute();
        // The second batch replaces the first, so comment 1 is gone. Of comments 2 (1400000050)
        // and 3 (1400000300), the newer one, "Newest", is listed first.
        new InsertMeusComentariosOnDB(db, new ArrayList<>(Arrays.asList(
                new Comentario("2", "u", "Ana", "Older", "b", "3", "101", "Castelo", "1400000050"),
                new Comentario("3", "u", "Ana", "Newest", "b", "4", "102", "Alfama", "1400000300")))).execute();
        List<Comentario> mine = db.getAllMeusComentarios();
        assertEquals(2, mine.size());
        assertEquals("Newest", mine.get(0).getSubject());
    }

    @Test
    public void poiDetailWithANullFieldLeavesNoTransactionOpen() {
        // The one null argument is the value the catch below calls the email.
        PontoInteresse poi = new PontoInteresse("101", "museu", "Museu", new ArrayList<String>(), "", "Castelo", "", "", "38.71", "-9.13",
                "0", "", "", "", null, "", new ArrayList<String>(), new ArrayList<>(), new ArrayList<Tab>());
        // The insert may throw for the null value. The test accepts either outcome and checks only
        // the transaction state afterwards.
        try {
            db.createPoiDetail(poi);
        } catch (IllegalArgumentException e) {
            // the null email is not stored
        }
        // Holds even when createPoiDetail threw, so the transaction is ended on the failure path
        // too.
        assertFalse(db.getWritableDatabase().inTransaction());
    }
}
