/*
 * Gives PontoInteresse and Sugestao objects one common shape: ids, texts, contact fields,
 * coordinates, media lists, tabs, related links and priority as strings or lists, plus a distance
 * string and a selection flag. Two static converters build a new object through the no-argument
 * constructor and assign its fields directly from the source's getters; lists are taken as those
 * getters return them, with no copy made here. The PontoInteresse converter carries over
 * coordinates, contact data and distance, while the Sugestao converter fills contact fields with
 * empty strings, fixes distance and leaves coordinates, images, videos and tabs null.
 */
package pt.solnonix.android.visitportugal.models;

import java.util.ArrayList;

public class Poi_Suggestion {

    private String entity_id;
    private String bundle;
    private String bundle_name;
    /**
     * Category ids as a list; the Sugestao converter fills it from getTtid, the PontoInteresse one
     * from getTid.
     */
    private ArrayList<String> tid;
    private String ss_imagem_pesquisa;
    private String ts_poi_nome;
    private String ts_poi_descritivo;
    private String url;
    private String ts_poi_telefone;
    private String ts_poi_website;
    private String ts_poi_email;
    private String ts_poi_morada;
    private String latitude;
    private String longitude;
    private String ss_imagem_destaque;
    private ArrayList<String> imagens;
    private ArrayList<Video> videos;
    private ArrayList<RelatedLink> related_links;
    private ArrayList<Tab> tabs;
    private String created;
    private String itm_field_prioridade_sugestao;

    /**
     * Never computed here; it comes from the constructor, is copied from PontoInteresse, or is the
     * fixed string set for a Sugestao.
     */
    private String distance;
    private boolean isSelected;

    /**
     * Leaves every reference field null and isSelected false; both converters start from this and
     * set only the fields they know, so whatever they skip stays null.
     */
    public Poi_Suggestion() {
    }

    /**
     * Twenty-two parameters, mostly Strings; distance is the fifteenth, between longitude and
     * ss_imagem_destaque, which is not where the field is declared, so arguments must be matched
     * by position with care because a swap of two Strings still compiles. isSelected always starts
     * false.
     */
    public Poi_Suggestion(String entity_id, String bundle, String bundle_name, ArrayList<String> tid, String ss_imagem_pesquisa, String ts_poi_nome, String ts_poi_descritivo, String url, String ts_poi_telefone, String ts_poi_website, String ts_poi_email, String ts_poi_morada, String latitude, String longitude, String distance, String ss_imagem_destaque, ArrayList<String> imagens, ArrayList<Video> videos, ArrayList<RelatedLink> related_links, ArrayList<Tab> tabs, String created, String itm_field_prioridade_sugestao) {
        this.entity_id = entity_id;
        this.bundle = bundle;
        this.bundle_name = bundle_name;
        this.tid = tid;
        this.ss_imagem_pesquisa = ss_imagem_pesquisa;
        this.ts_poi_nome = ts_poi_nome;
        this.ts_poi_descritivo = ts_poi_descritivo;
        this.url = url;
        this.ts_poi_telefone = ts_poi_telefone;
        this.ts_poi_website = ts_poi_website;
        this.ts_poi_email = ts_poi_email;
        this.ts_poi_morada = ts_poi_morada;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.ss_imagem_destaque = ss_imagem_destaque;
        this.imagens = imagens;
        this.videos = videos;
        this.related_links = related_links;
        this.tabs = tabs;
        this.created = created;
        this.itm_field_prioridade_sugestao = itm_field_prioridade_sugestao;
        this.isSelected = false;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public String getBundle() {
        return bundle;
    }

    public String getBundle_name() {
        return bundle_name;
    }

    public ArrayList<String> getTid() {
        return tid;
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

    public String getTs_poi_telefone() {
        return ts_poi_telefone;
    }

    public String getTs_poi_website() {
        return ts_poi_website;
    }

    public String getTs_poi_email() {
        return ts_poi_email;
    }

    public String getTs_poi_morada() {
        return ts_poi_morada;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSs_imagem_destaque() {
        return ss_imagem_destaque;
    }

    public ArrayList<String> getImagens() {
        return imagens;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public ArrayList<RelatedLink> getRelated_links() {
        return related_links;
    }

    public ArrayList<Tab> getTabs() {
        return tabs;
    }

    public String getCreated() {
        return created;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Paired with setSelected; the getter and setter names do not share one property name.
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    public String getItm_field_prioridade_sugestao() {
        return itm_field_prioridade_sugestao;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setBundle_name(String bundle_name) {
        this.bundle_name = bundle_name;
    }

    public void setTid(ArrayList<String> tid) {
        this.tid = tid;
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

    public void setTs_poi_telefone(String ts_poi_telefone) {
        this.ts_poi_telefone = ts_poi_telefone;
    }

    public void setTs_poi_website(String ts_poi_website) {
        this.ts_poi_website = ts_poi_website;
    }

    public void setTs_poi_email(String ts_poi_email) {
        this.ts_poi_email = ts_poi_email;
    }

    public void setTs_poi_morada(String ts_poi_morada) {
        this.ts_poi_morada = ts_poi_morada;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSs_imagem_destaque(String ss_imagem_destaque) {
        this.ss_imagem_destaque = ss_imagem_destaque;
    }

    public void setImagens(ArrayList<String> imagens) {
        this.imagens = imagens;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public void setRelated_links(ArrayList<RelatedLink> related_links) {
        this.related_links = related_links;
    }

    public void setTabs(ArrayList<Tab> tabs) {
        this.tabs = tabs;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setItm_field_prioridade_sugestao(String itm_field_prioridade_sugestao) {
        this.itm_field_prioridade_sugestao = itm_field_prioridade_sugestao;
    }

    /**
     * Throws NullPointerException on a null poi at its first getter call. The result always has a
     * non-null but empty related_links and a null itm_field_prioridade_sugestao, since neither is
     * read from poi, and isSelected is false.
     */
    public static Poi_Suggestion cast_from_ponto_interesse_to_poi_suggestion ( PontoInteresse poi ) {
        Poi_Suggestion poi_sugestion = new Poi_Suggestion ();
        poi_sugestion.entity_id = poi.getEntity_id();
        poi_sugestion.bundle = poi.getBundle();
        poi_sugestion.bundle_name = poi.getBundle_name();
        // tid here, and imagens, videos and tabs below, are assigned as poi's getters return them,
        // without copying here, so the two objects may end up holding the same list.
        poi_sugestion.tid = poi.getTid();
        poi_sugestion.ss_imagem_pesquisa = poi.getSs_imagem_pesquisa();
        poi_sugestion.ss_imagem_destaque = poi.getSs_imagem_destaque();
        poi_sugestion.ts_poi_nome = poi.getTs_poi_nome();
        poi_sugestion.ts_poi_descritivo = poi.getTs_poi_descritivo();
        poi_sugestion.url = poi.getUrl();
        poi_sugestion.latitude = poi.getLatitude();
        poi_sugestion.longitude = poi.getLongitude();
        poi_sugestion.ts_poi_telefone = poi.getTs_poi_telefone();
        poi_sugestion.ts_poi_website = poi.getTs_poi_website();
        poi_sugestion.ts_poi_email = poi.getTs_poi_email();
        poi_sugestion.ts_poi_morada = poi.getTs_poi_morada();
        poi_sugestion.imagens = poi.getImagens();
        poi_sugestion.videos = poi.getVideos();
        poi_sugestion.tabs = poi.getTabs();
        // A fresh empty list rather than anything from poi, so callers can add links to the result
        // without a null check.
        poi_sugestion.related_links = new ArrayList<>(  );
        poi_sugestion.isSelected = false;
        // Whatever distance string poi holds is kept unchanged.
        poi_sugestion.distance = poi.getDistance();
        poi_sugestion.created = poi.getCreated();
        return poi_sugestion;
    }

    /**
     * Throws NullPointerException on a null sugestao. bundle_name, latitude, longitude, imagens,
     * videos and tabs are never assigned, so they stay null, and isSelected stays false from the
     * default constructor.
     */
    public static Poi_Suggestion cast_from_sugestao_to_poi_suggestion ( Sugestao sugestao ) {
        Poi_Suggestion poi_sugestion = new Poi_Suggestion (  );
        poi_sugestion.entity_id = sugestao.getEntity_id();
        poi_sugestion.bundle = sugestao.getBundle();
        poi_sugestion.tid = sugestao.getTtid();
        poi_sugestion.ss_imagem_pesquisa = sugestao.getSs_imagem_pesquisa();
        // The suggestion's single image URL becomes the highlight image; imagens is not filled
        // from it and stays null.
        poi_sugestion.ss_imagem_destaque = sugestao.getImageUrl();
        poi_sugestion.ts_poi_nome = sugestao.getTs_poi_nome();
        poi_sugestion.ts_poi_descritivo = sugestao.getTs_poi_descritivo();
        poi_sugestion.url = sugestao.getUrl();
        // related_links comes from the suggestion itself, unlike the PontoInteresse converter,
        // which always gives an empty list.
        poi_sugestion.related_links = sugestao.getRelatedLinks();
        // Contact fields get empty strings instead of null, so string calls on them do not throw,
        // while latitude and longitude remain null.
        poi_sugestion.ts_poi_email = "";
        poi_sugestion.ts_poi_morada = "";
        poi_sugestion.ts_poi_telefone = "";
        poi_sugestion.ts_poi_website = "";
        poi_sugestion.distance = "999999"; // placeholder distance, a suggestion has no coordinates
        // Priority is only carried over from Sugestao; the PontoInteresse converter leaves it
        // null.
        poi_sugestion.itm_field_prioridade_sugestao = sugestao.getItm_field_prioridade_sugestao();
        poi_sugestion.created = sugestao.getCreated();
        return poi_sugestion;
    }

}
