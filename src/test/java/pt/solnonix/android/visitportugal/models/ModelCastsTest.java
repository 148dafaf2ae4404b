/*
 * Builds a point of interest and a suggestion in the shared Poi_Suggestion shape. The first is
 * cast to PontoInteresse and back, the second to Sugestao and back, and the fields the screens
 * read are checked after each step. The assertSame checks show that the tid and related-link lists
 * are passed along as the same objects, not copies.
 */
package pt.solnonix.android.visitportugal.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A search result or saved item in the shared list shape, split into a point of interest or a
 * suggestion and shown again in a list, keeps what the screens read.
 */
public class ModelCastsTest {

    @Test
    public void poiAndSuggestionSurviveTheTripThroughTheirOwnModels() {
        // The same tid list goes into both items, so each assertSame on it checks identity through
        // a different model.
        ArrayList<String> tid = new ArrayList<>(Arrays.asList("12", "3"));
        Poi_Suggestion poiItem = new Poi_Suggestion("101", "museu", "Museum", tid, "http://h/t.png", "Castelo", "<p>d</p>",
                "http://h/101", "21 000", "http://w", "a@b", "<p>Rua</p>", "38.7", "-9.1", "1.5", "http://h/d.png",
                new ArrayList<String>(), new ArrayList<Video>(), new ArrayList<RelatedLink>(), new ArrayList<Tab>(), "1400000100", "0");
        // The constructor is positional; the checked values sit at the places for latitude "38.7",
        // longitude "-9.1", phone, address and highlight image.
        PontoInteresse poi = PontoInteresse.cast_from_poi_suggestion_to_poi(poiItem);
        assertEquals("38.7", poi.getLatitude());
        assertEquals("-9.1", poi.getLongitude());
        assertEquals("21 000", poi.getTs_poi_telefone());
        assertEquals("<p>Rua</p>", poi.getTs_poi_morada());
        assertEquals("http://h/d.png", poi.getSs_imagem_destaque());
        Poi_Suggestion poiBack = Poi_Suggestion.cast_from_ponto_interesse_to_poi_suggestion(poi);
        // Bundle name, distance and created date are not among the values read from poi, yet they
        // come back through the second cast.
        assertSame(tid, poiBack.getTid());
        assertEquals("Museum", poiBack.getBundle_name());
        assertEquals("1.5", poiBack.getDistance());
        assertEquals("1400000100", poiBack.getCreated());

        ArrayList<RelatedLink> links = new ArrayList<>(Arrays.asList(new RelatedLink("101", "museu", "Castelo", "http://h/101")));
        // A suggestion with bundle "sugestoes", empty contact fields, coordinates of "0", one
        // related link and priority "3" as the last argument.
        Poi_Suggestion walkItem = new Poi_Suggestion("201", "sugestoes", "", tid, "http://h/t2.png", "Walk", "<p>w</p>",
                "http://h/201", "", "", "", "", "0", "0", "0", "http://h/d2.png",
                new ArrayList<String>(), new ArrayList<Video>(), links, new ArrayList<Tab>(), "1400000200", "3");
        Sugestao walk = Sugestao.cast_from_poi_suggestion_to_suggestion(walkItem);
        assertEquals("http://h/d2.png", walk.getImageUrl());
        assertSame(tid, walk.getTtid());
        // Both the highlight image and the search thumbnail come back as distinct values, so
        // Sugestao carries both and not only the image returned by getImageUrl.
        Poi_Suggestion walkBack = Poi_Suggestion.cast_from_sugestao_to_poi_suggestion(walk);
        assertEquals("http://h/d2.png", walkBack.getSs_imagem_destaque());
        assertEquals("http://h/t2.png", walkBack.getSs_imagem_pesquisa());
        assertEquals("3", walkBack.getItm_field_prioridade_sugestao());
        assertSame(links, walkBack.getRelated_links());
        assertEquals("1400000200", walkBack.getCreated());
    }
}
