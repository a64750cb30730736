package de.cyreno.android.libs.clientbackend.util.list_operations;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class should be used to modify Lists. It automatically creates a copy of the given list and
 * modify that copy. No synchronization is needed when using this class properly, because the input list
 * will not be modified and the output List should only be used by one thread.
 * The modifications are thread-safe for touching the intermediate lists (see source)
 * @param <T> Datatype of the list
 */
@SuppressWarnings("UnusedDeclaration")
public class ArrayListOperations<T> {

    /**
     * Set only by finish(). filter and map check it; sort and join do not.
     */
    private boolean finished = false;
    private ArrayList<T> list;

    /**
     * Creates an ArrayListOperations
     * @param list The list to operate with. This list will not be changed by any operation
     */
    public ArrayListOperations(List<T> list) {
        // Copies the input so operations never modify the caller's list.
        this.list = new ArrayList<T>(list);
    }

    private void checkIfFinished() {
        if(finished)
            throw new IllegalStateException("the operations are already finished!");
    }

    /**
     * Filters the list, means only the elements, for whom the filter condition is true will remain
     * in the list
     * @param filter The condition makeing implementation
     * @return This object (easy multi chaining)
     */
    public ArrayListOperations<T> filter(ListFilter<T> filter) {
        checkIfFinished();
        // Builds a new list and swaps the reference in under the object lock instead of editing
        // the list in place.
        synchronized (this) {
            ArrayList<T> out = new ArrayList<>();
            for (T object : list) {
                if (filter.filter(object))
                    out.add(object);
            }
            this.list = out;
        }
        return this;
    }

    /**
     * Creates a new list of type <M> and fills it with mapped objects from the source list.
     * @param mapper Make your code decide how the source type <T> will be mapped to a new type <M>
     * @param <M> The type to map the source elements to
     * @return An ListOperation with target type <M>
     */
    public <M> ArrayListOperations<M> map(ListMapper<T, M> mapper) {
        // Returns a new instance over a fresh list. This instance stays unchanged and unfinished.
        checkIfFinished();
        synchronized (this) {
            List<M> out = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                T object = list.get(i);
                M newObject = mapper.map(object, i);
                out.add(newObject);
            }
            // The constructor copies out again.
            return new ArrayListOperations<>(out);
        }
    }

    /**
     * Sort the list with the given comparator
     * @param comparator Your sort implementation
     * @return This object (easy multi chaining)
     */
    public ArrayListOperations<T> sort(Comparator<? super T> comparator) {
        synchronized (this) {
            // Unlike filter, sort reorders the current list in place.
            Collections.sort(list, comparator);
        }
        return this;
    }

    /**
     * Finish the list operations. After this, you should not modify the list
     * anymore and this Operation object. Doing so, will make nothing impossible,
     * but will create situations in which you'll have to synchronize by yourself
     * @return The modified list
     */
    public List<T> finish() {
        // Returns the internal list itself, not a copy, so later changes through this object show
        // up in it.
        this.finished = true;
        return list;
    }

    /**
     * Joins the array by the given Delimiter. Interally calls
     * TextUtils.join(Delimiter, list)
     * @param delimiter The delimiter to join elements by
     * @return A string, all elements from the list combined with the delimiter
     */
    public String join(CharSequence delimiter) {
        // Elements are joined by their toString. For example, [1, 2, 3] with ", " gives "1, 2, 3".
        return TextUtils.join(delimiter, list);
    }

}
