package pt.solnonix.android.visitportugal.models;

/**
 * A link from a suggestion to another point of interest or suggestion: its id, bundle (kind),
 * name and URL, as received.
 */
public class RelatedLink {

    private String entity_id;
    private String bundle;
    private String ts_poi_nome;
    private String url;

    public RelatedLink() {
    }

    public RelatedLink(String entity_id, String bundle, String ts_poi_nome, String url) {
        this.entity_id = entity_id;
        this.bundle = bundle;
        this.ts_poi_nome = ts_poi_nome;
        this.url = url;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public String getBundle() {
        return bundle;
    }

    public String getTs_poi_nome() {
        return ts_poi_nome;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setTs_poi_nome(String ts_poi_nome) {
        this.ts_poi_nome = ts_poi_nome;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
