/*
 * Sorts PySortModel items by their sort letters, placing every "#" item after all lettered ones.
 */
package b2b.wine9.com.wineb2b.common;

import b2b.wine9.com.wineb2b.model.dao.PySortModel;

import java.util.Comparator;

public class PySortModelComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Any object that is not a PySortModel throws ClassCastException here.
        PySortModel a = (PySortModel) o1;
        PySortModel b = (PySortModel) o2;
        return compareSortLetters(a, b);
    }

    public int compareSortLetters(PySortModel a, PySortModel b){
        int compareReuslt;
        // When both sides are "#" they are equal, so a stable sort keeps their order.
        if (b.getSortLetters().equals("#")){
            // Example: "B", "#", "A" sort to "A", "B", "#"; other letters use case-sensitive
            // String.compareTo.
            compareReuslt = a.getSortLetters().equals("#") ? 0 : -1;
        }else if (a.getSortLetters().equals("#")){
            compareReuslt = 1;
        }else{
            compareReuslt = a.getSortLetters().compareTo(b.getSortLetters());
        }
        return compareReuslt;
    }

}
