package pt.solnonix.android.visitportugal.models;

/**
 * One locality: its tid, name, the tid of the region it belongs to (parent) and coordinates, all
 * held as Strings as received. The spinners show the name.
 */
public class Localidade {

    private String id;
    private String name;
    private String parent;
    private String coord_x;
    private String coord_y;

    public Localidade() {
    }

    public Localidade(String id, String name, String parent, String coord_x, String coord_y) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.coord_x = coord_x;
        this.coord_y = coord_y;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getCoord_x() {
        return coord_x;
    }

    public String getCoord_y() {
        return coord_y;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setCoord_x(String coord_x) {
        this.coord_x = coord_x;
    }

    public void setCoord_y(String coord_y) {
        this.coord_y = coord_y;
    }

    @Override
    public String toString() {
        return name;
    }
}
