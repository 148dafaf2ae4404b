package pt.solnonix.android.visitportugal.models;

/**
 * A geometry's distance from the user, as SortTheGeom orders it.
 */
public class TheGeom {

    private Double distance;

    public Double getDistance() {
        return distance;
    }
}
