/*
 * Holds one comment record as plain strings (entity and user ids, author name, subject, body,
 * rating, nid, a POI name and a changed value), plus a boolean selection flag that no constructor
 * argument sets. Rating and changed are kept as text, so any numeric use of them is left to the
 * caller to parse.
 */
package pt.solnonix.android.visitportugal.models;

public class Comentario {

    private String entity_id;
    private String uid;
    private String nome;
    private String subject;
    private String body;
    private String rating;
    private String nid;
    private String ps_poi_nome;
    private String changed;

    /**
     * Starts false with either constructor, by Java's default in the empty one and explicitly in
     * the full one; only setSelected changes it.
     */
    private boolean isSelected;

    public Comentario() {

    }

    /**
     * Nine String parameters in field order; a swapped pair still compiles, so argument order has
     * to be checked by hand.
     */
    public Comentario(String entity_id, String uid, String nome, String subject, String body, String rating, String nid, String ps_poi_nome, String changed) {
        this.entity_id = entity_id;
        this.uid = uid;
        this.nome = nome;
        this.subject = subject;
        this.body = body;
        this.rating = rating;
        this.nid = nid;
        this.ps_poi_nome = ps_poi_nome;
        this.changed = changed;
        this.isSelected = false;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public String getUid() {
        return uid;
    }

    public String getNome() {
        return nome;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getRating() {
        return rating;
    }

    public String getNid() {
        return nid;
    }

    public String getPs_poi_nome() {
        return ps_poi_nome;
    }

    public String getChanged() {
        return changed;
    }

    /**
     * Paired with setSelected below; the getter and setter names do not share one property name.
     */
    public boolean getisSelected() {
        return isSelected;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setPs_poi_nome(String ps_poi_nome) {
        this.ps_poi_nome = ps_poi_nome;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
