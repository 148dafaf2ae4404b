/*
 * Carries one point of interest between the parsers, the lists and the detail screens as a plain
 * mutable object. Most fields come through the long constructor in one go. created and poi are set
 * only afterwards, by setCreated and setPoi or by the cast method, which fills created but leaves
 * poi null. Getters hand out the stored references, so a caller that changes a returned list
 * changes this object too. tid has no setter and is set only through the constructor.
 */
package pt.solnonix.android.visitportugal.models;

import java.util.ArrayList;

import pt.qualevel.ipmaps.layers.poislayer.Poi;

/**
 * One point of interest, its fields held as Strings as received, plus the date it was saved to
 * the user's contents (created) and the map pin (poi) that shows it on the near-me map.
 */
public class PontoInteresse {

    /**
     * Entity id as text; nothing here parses it.
     */
    private String entity_id;
    private String bundle;
    private String bundle_name;
    /**
     * Null unless given to the constructor, since there is no setter for it.
     */
    private ArrayList<String> tid;
    private String ss_imagem_pesquisa;
    private String ts_poi_nome;
    private String ts_poi_descritivo;
    private String url;
    /**
     * Latitude and longitude stay text, so a caller that places the point must parse them itself;
     * a null or non-numeric value is not caught here.
     */
    private String latitude;
    private String longitude;
    /**
     * Distance is text as well: compared as Strings, "10" comes before "9", so a numeric sort
     * needs a parse first.
     */
    private String distance;
    private String ss_imagem_destaque;
    private String ts_poi_telefone;
    private String ts_poi_website;
    private String ts_poi_email;
    private String ts_poi_morada;
    /**
     * These lists may be null, so a caller looping over them should check first.
     */
    private ArrayList<String> imagens;
    private ArrayList<Video> videos;
    private ArrayList<Tab> tabs;
    /**
     * Null until set, because the long constructor does not take it.
     */
    private String created;
    /**
     * Filled neither by the constructor nor by the cast method, so it stays null until setPoi is
     * called.
     */
    private Poi poi;

    public PontoInteresse() {
    }

    /**
     * Takes every field except created and poi, in the order of the fields above. Many parameters
     * share the String type, so swapped arguments still compile.
     */
    public PontoInteresse(String entity_id, String bundle, String bundle_name, ArrayList<String> tid, String ss_imagem_pesquisa, String ts_poi_nome, String ts_poi_descritivo, String url, String latitude, String longitude, String distance, String ss_imagem_destaque, String ts_poi_telefone, String ts_poi_website, String ts_poi_email, String ts_poi_morada, ArrayList<String> imagens, ArrayList<Video> videos, ArrayList<Tab> tabs) {
        this.entity_id = entity_id;
        this.bundle = bundle;
        this.bundle_name = bundle_name;
        this.tid = tid;
        this.ss_imagem_pesquisa = ss_imagem_pesquisa;
        this.ts_poi_nome = ts_poi_nome;
        this.ts_poi_descritivo = ts_poi_descritivo;
        this.url = url;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.ss_imagem_destaque = ss_imagem_destaque;
        this.ts_poi_telefone = ts_poi_telefone;
        this.ts_poi_website = ts_poi_website;
        this.ts_poi_email = ts_poi_email;
        this.ts_poi_morada = ts_poi_morada;
        this.imagens = imagens;
        this.videos = videos;
        this.tabs = tabs;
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

    /**
     * Returns the stored list itself, not a copy, so changes made through it reach this object.
     */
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getSs_imagem_destaque() {
        return ss_imagem_destaque;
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

    public ArrayList<String> getImagens() {
        return imagens;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public ArrayList<Tab> getTabs() {
        return tabs;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Null unless setPoi was called.
     */
    public Poi getPoi() {
        return poi;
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

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setSs_imagem_destaque(String ss_imagem_destaque) {
        this.ss_imagem_destaque = ss_imagem_destaque;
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

    public void setImagens(ArrayList<String> imagens) {
        this.imagens = imagens;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public void setTabs(ArrayList<Tab> tabs) {
        this.tabs = tabs;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    /**
     * Copies a point of interest out of the shared list shape; lists are taken by reference and
     * no map pin is set.
     */
    public static PontoInteresse cast_from_poi_suggestion_to_poi ( Poi_Suggestion poi_suggestion ) {
        // Passes all nineteen constructor arguments in field order; distance takes getDistance and
        // ss_imagem_destaque takes getSs_imagem_destaque, one to one.
        PontoInteresse poi = new PontoInteresse(poi_suggestion.getEntity_id(),
                poi_suggestion.getBundle(),
                poi_suggestion.getBundle_name(),
                poi_suggestion.getTid(),
                poi_suggestion.getSs_imagem_pesquisa(),
                poi_suggestion.getTs_poi_nome(),
                poi_suggestion.getTs_poi_descritivo(),
                poi_suggestion.getUrl(),
                poi_suggestion.getLatitude(),
                poi_suggestion.getLongitude(),
                poi_suggestion.getDistance(),
                poi_suggestion.getSs_imagem_destaque(),
                poi_suggestion.getTs_poi_telefone(),
                poi_suggestion.getTs_poi_website(),
                poi_suggestion.getTs_poi_email(),
                poi_suggestion.getTs_poi_morada(),
                poi_suggestion.getImagens(),
                poi_suggestion.getVideos(),
                poi_suggestion.getTabs());
        // Assigned straight to the field after construction, as the constructor has no slot for
        // it; a null from the source stays null.
        poi.created = poi_suggestion.getCreated();
        return poi;
    }
}
