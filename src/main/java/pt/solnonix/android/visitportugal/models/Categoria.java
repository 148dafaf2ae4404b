/*
 * Holds one content category as a plain value with getters and setters; toString gives the name,
 * so widgets that call toString show it.
 */
package pt.solnonix.android.visitportugal.models;

/**
 * One content category: its id (tid), name and weight, as received. The spinners show the name.
 */
public class Categoria {

    private String id;
    private String name;
    /**
     * Kept as an int, unlike the String id, and 0 when not set.
     */
    private int weight;

    public Categoria() {
    }

    public Categoria(String id, String name, int weight) {
        this.id = id;
        this.name = name;
        this.weight = weight;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return name;
    }
}
