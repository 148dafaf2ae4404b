/*
 * Holds one region as a plain mutable value, built either empty or from five Strings; toString
 * returns the name, so widgets that call toString show it.
 */
package pt.solnonix.android.visitportugal.models;

/**
 * One region: its tid, name, parent tid and coordinates, all held as Strings as received. The
 * spinners show the name.
 */
public class Regiao {

    /**
     * Named tid here, where Localidade calls the same kind of value id, so callers read it with
     * getTid.
     */
    private String tid;
    private String name;
    /**
     * The parent's tid as text; nothing here checks that such a region exists, and null means none
     * was given.
     */
    private String parent;
    /**
     * The coordinates stay text, so turning them into numbers, and handling null or malformed
     * values, is left to the caller.
     */
    private String coord_x;
    private String coord_y;

    public Regiao() {
    }

    public Regiao(String tid, String name, String parent, String coord_x, String coord_y) {
        this.tid = tid;
        this.name = name;
        this.parent = parent;
        this.coord_x = coord_x;
        this.coord_y = coord_y;
    }

    public String getTid() {
        return tid;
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

    public void setTid(String tid) {
        this.tid = tid;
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
