/*
 * Holds one experience as a plain mutable value. The no-argument constructor leaves every field
 * null or 0 for the setters to fill, and the four-argument one sets them all at once.
 */
package pt.solnonix.android.visitportugal.models;

/**
 * One home-screen experience: its tid (as text), name, weight (the display order) and the URL of
 * its image.
 */
public class Experiencia {

    private String id;
    private String name;
    /**
     * Plain int; nothing in this class sorts by it.
     */
    private int weight;
    /**
     * The image address as given; nothing here checks or loads it.
     */
    private String urlImage;

    public Experiencia() {
    }

    public Experiencia(String id, String name, int weight, String urlImage) {
        this.id = id;
        this.name = name;
        this.weight = weight;
        this.urlImage = urlImage;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
}
