/*
 * Holds two shared Comparator instances that order TheGeom objects by the Double from getDistance:
 * one ascending, one descending.
 */
package pt.solnonix.android.visitportugal.utilities.sorting;

import java.util.Comparator;

import pt.solnonix.android.visitportugal.models.TheGeom;

/**
 * Class to employ sorting methods to geometry information
 */
public class SortTheGeom {

    public static Comparator<TheGeom> sortByDistance = new Comparator<TheGeom>() {

        @Override
        public int compare(final TheGeom o1, final TheGeom o2) {
            final Double e1 = o1.getDistance();
            final Double e2 = o2.getDistance();
            // Double.compare puts NaN after every number, so unknown distances sort last here; a
            // null distance would throw NullPointerException on unboxing.
            return Double.compare(e1, e2);
        }
    };

    public static Comparator<TheGeom> reverseSortByDistance = new Comparator<TheGeom>() {

        @Override
        public int compare(final TheGeom o1, final TheGeom o2) {
            final Double e1 = o1.getDistance();
            final Double e2 = o2.getDistance();
            // Swapping the arguments gives descending order, largest distance first.
            return Double.compare(e2, e1);
        }
    };
}
