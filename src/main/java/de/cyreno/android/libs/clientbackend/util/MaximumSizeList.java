package de.cyreno.android.libs.clientbackend.util;

import java.util.LinkedList;

/**
 * Only add(T) evicts; the other insertion methods inherited from LinkedList do not.
 */
public class MaximumSizeList<T> extends LinkedList<T> {

    private int maximumSize;

    public MaximumSizeList(int maximumSize) {
        super();

        // Zero or negative sizes are rejected.
        if (maximumSize > 0) {
            this.maximumSize = maximumSize;
        } else {
            throw new IllegalArgumentException("maximum size cannot be less or equal than 0");
        }
    }

    /**
     * Inserts the specified element at the end of this MaximumSizeList
     * If MaximumSizeList already contains 'maximumSize' elements, the
     * FIRST element gets removed.
     *
     * @param object The object to add to the end of the MaximumSizeList.
     * @return {@code true} if adding was successful, {@code false} otherwise.
     */
    @Override
    public boolean add(T object) {
        // At capacity the head is removed first. With maximum 3 and [a, b, c], add(d) gives [b, c,
        // d].
        if (size() == maximumSize) {
            remove();
        }
        return super.add(object);
    }
}
