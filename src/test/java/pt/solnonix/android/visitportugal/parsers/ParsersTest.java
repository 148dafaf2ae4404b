/*
 * Feeds hand-written server answers to the three parsers and checks which docs each keeps and
 * which defaults it fills in. docs builds the answer shape the parsers read. Each test mixes
 * complete docs with docs that lack a field, so the item counts show what each parser requires.
 */
package pt.solnonix.android.visitportugal.parsers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import pt.solnonix.android.visitportugal.models.Poi_Suggestion;
import pt.solnonix.android.visitportugal.models.PontoInteresse;
import pt.solnonix.android.visitportugal.models.Sugestao;

/**
 * Which server docs the parsers keep, and the defaults they fill in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParsersTest {

    /**
     * Wraps the given JSON objects, as they are, into the array under response.docs.
     */
    private static String docs(String... docs) {
        return "{\"response\":{\"docs\":[" + String.join(",", docs) + "]}}";
    }

    @Test
    public void suggestionsNeedTidAndRelatedLinksAndDefaultToPriorityZero() throws Exception {
        // Doc 1 has both tid and related_links, doc 2 lacks related_links, doc 3 lacks tid, and
        // doc 4 has both. Two items survive, doc 1 and doc 4. Doc 1's numeric tid 5 and priority
        // [3] come out as the strings "5" and "3", and doc 4, which has no priority, gets "0".
        ArrayList<Sugestao> sugestoes = new SugestaoParser(docs(
                "{\"entity_id\":\"1\",\"tid\":[5],\"related_links\":[],\"itm_field_prioridade_sugestao\":[3]}",
                "{\"entity_id\":\"2\",\"tid\":[\"5\"]}",
                "{\"entity_id\":\"3\",\"related_links\":[]}",
                "{\"entity_id\":\"4\",\"tid\":[\"5\"],\"related_links\":[{\"entity_id\":\"9\"}],\"ss_imagem_destaque\":\"http://h/i.png\"}")).getItems();
        assertEquals(2, sugestoes.size());
        assertEquals("3", sugestoes.get(0).getItm_field_prioridade_sugestao());
        assertEquals("5", sugestoes.get(0).getTtid().get(0));
        assertEquals("0", sugestoes.get(1).getItm_field_prioridade_sugestao());
        assertEquals("9", sugestoes.get(1).getRelatedLinks().get(0).getEntity_id());
        assertEquals("http://h/i.png", sugestoes.get(1).getImageUrl());
    }

    @Test
    public void nearbyPoisNeedCoordinatesWhileSearchResultsDefaultThemToZero() throws Exception {
        // The geocoords string "38.7,-9.1" is split at the comma into latitude and longitude, and
        // dist is read from its one-element array.
        String placed = "{\"entity_id\":\"1\",\"tid\":[\"12\"],\"geos_geocoords\":\"38.7,-9.1\",\"dist\":[\"1.5\"]}";
        String unplaced = "{\"entity_id\":\"2\",\"tid\":[\"12\"]}";

        ArrayList<PontoInteresse> nearby = new PontoInteresseParser(docs(placed, unplaced)).getItems();
        assertEquals(1, nearby.size());
        assertEquals("38.7", nearby.get(0).getLatitude());
        assertEquals("-9.1", nearby.get(0).getLongitude());
        assertEquals("1.5", nearby.get(0).getDistance());

        // Of three docs, two are kept, and the second kept has latitude "0". A doc without
        // coordinates is therefore not dropped here, unlike in the nearby list.
        ArrayList<Poi_Suggestion> found = new Poi_SuggestionParser(docs(placed, unplaced, "{\"entity_id\":\"3\"}")).getItems();
        assertEquals(2, found.size());
        assertEquals("0", found.get(1).getLatitude());

        // A detail answer keeps its last doc that parses.
        assertEquals("2", new PontoInteresseParser(docs(placed, unplaced, "{\"entity_id\":\"3\"}")).getItem().getEntity_id());
    }
}
