/*
 * Static helpers that return a new ArrayList and leave the input list untouched: map converts each
 * element together with its index, and filter keeps the accepted elements in their original order.
 */
package de.cyreno.android.libs.clientbackend.util;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

    public static interface ListFilter<T> {
        public boolean filter(T object);
    }

    public static interface ListMapper<Target, Origin> {
        public Target map(Origin object, int position);
    }

    public static <Target, Origin> List<Target> map(List<Origin> in, ListMapper<Target, Origin> mapper) {
        List<Target> out = new ArrayList<Target>();
        // The mapper receives each element's position in the input, starting at 0.
        for (int i = 0; i < in.size(); i++) {
            Origin object = in.get(i);
            out.add(mapper.map(object, i));
        }
        return out;
    }

    public static <T> List<T> filter(List<T> in, ListFilter<T> filter) {
        List<T> out = new ArrayList<T>();
        for (T object : in) {
            // Only elements for which the predicate returns true are kept; an empty input yields
            // an empty list.
            if (filter.filter(object))
                out.add(object);
        }
        return out;
    }

}
