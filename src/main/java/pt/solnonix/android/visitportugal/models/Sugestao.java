/*
 * Carries one suggestion between the parsers and the screens as a plain mutable object. The
 * ten-argument constructor fills every field but created, which comes later through setCreated or
 * the cast method. ttid has no setter, so only the constructor fills it. The cast method builds a
 * Sugestao from a Poi_Suggestion, and only the fields a suggestion uses are carried over.
 */
package pt.solnonix.android.visitportugal.models;

import java.util.ArrayList;

/**
 * One suggestion: its fields held as Strings as received, the ids it is filed under (ttid: the
 * experiences, regions and categories), its highlight image (imageUrl), priority, related links
 * and the date it was saved to the user's contents (created).
 */
public class Sugestao {

    private String entity_id;
    private String bundle;
    /**
     * When the cast method builds the object, this is the source's tid list, and getTtid returns
     * that same shared reference.
     */
    private ArrayList<String> ttid;
    private String ss_imagem_pesquisa;
    private String ts_poi_nome;
    private String ts_poi_descritivo;
    private String url;
    /**
     * The cast method fills this from the source's ss_imagem_destaque; no field of that name
     * exists here.
     */
    private String imageUrl;
    /**
     * Kept as text, so ordering suggestions by it needs a parse: compared as Strings, "10" sorts
     * before "9".
     */
    private String itm_field_prioridade_sugestao;
    /**
     * May be null, so a screen listing the related links should check first.
     */
    private ArrayList<RelatedLink> relatedLinks;
    private String created;

    public Sugestao() {
    }

    /**
     * Arguments follow the field order, with created left out. Seven Strings in a row means
     * swapped arguments compile without warning.
     */
    public Sugestao(String entity_id, String bundle, ArrayList<String> ttid, String ss_imagem_pesquisa, String ts_poi_nome, String ts_poi_descritivo, String url, String imageUrl, String itm_field_prioridade_sugestao, ArrayList<RelatedLink> relatedLinks) {
        this.entity_id = entity_id;
        this.bundle = bundle;
        this.ttid = ttid;
        this.ss_imagem_pesquisa = ss_imagem_pesquisa;
        this.ts_poi_nome = ts_poi_nome;
        this.ts_poi_descritivo = ts_poi_descritivo;
        this.url = url;
        this.imageUrl = imageUrl;
        this.itm_field_prioridade_sugestao = itm_field_prioridade_sugestao;
        this.relatedLinks = relatedLinks;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public String getBundle() {
        return bundle;
    }

    public ArrayList<String> getTtid() {
        return ttid;
    }

    public String getSs_imagem_pesquisa() {
        return ss_imagem_pesquisa;
    }

    public String getTs_poi_nome() {
        return ts_poi_nome;
    }

    public String getTs_poi_descritivo() {
        return ts_poi_descritivo;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItm_field_prioridade_sugestao() {
        return itm_field_prioridade_sugestao;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this suggestion.
     */
    public ArrayList<RelatedLink> getRelatedLinks() {
        return relatedLinks;
    }

    public String getCreated() {
        return created;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setSs_imagem_pesquisa(String ss_imagem_pesquisa) {
        this.ss_imagem_pesquisa = ss_imagem_pesquisa;
    }

    public void setTs_poi_nome(String ts_poi_nome) {
        this.ts_poi_nome = ts_poi_nome;
    }

    public void setTs_poi_descritivo(String ts_poi_descritivo) {
        this.ts_poi_descritivo = ts_poi_descritivo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItm_field_prioridade_sugestao(String itm_field_prioridade_sugestao) {
        this.itm_field_prioridade_sugestao = itm_field_prioridade_sugestao;
    }

    public void setRelatedLinks(ArrayList<RelatedLink> relatedLinks) {
        this.relatedLinks = relatedLinks;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Copies a suggestion out of the shared list shape; the highlight image becomes imageUrl and
     * lists are taken by reference.
     */
    public static Sugestao cast_from_poi_suggestion_to_suggestion ( Poi_Suggestion poi_suggestion ) {
        // ttid takes getTid and imageUrl takes getSs_imagem_destaque. The source's bundle_name,
        // coordinates, distance, contact fields, images, videos and tabs are not carried over.
        Sugestao sugestao = new Sugestao(poi_suggestion.getEntity_id(),
                poi_suggestion.getBundle(),
                poi_suggestion.getTid(),
                poi_suggestion.getSs_imagem_pesquisa(),
                poi_suggestion.getTs_poi_nome(),
                poi_suggestion.getTs_poi_descritivo(),
                poi_suggestion.getUrl(),
                poi_suggestion.getSs_imagem_destaque(),
                poi_suggestion.getItm_field_prioridade_sugestao(),
                poi_suggestion.getRelated_links());
        // Set straight on the field after construction, as the constructor has no slot for it.
        sugestao.created = poi_suggestion.getCreated();
        return sugestao;
    }
}
