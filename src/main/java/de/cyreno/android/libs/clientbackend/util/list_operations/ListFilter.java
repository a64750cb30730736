package de.cyreno.android.libs.clientbackend.util.list_operations;

/**
 * ArrayListOperations.filter calls this once per element, in list order.
 */
public interface ListFilter<T> {
    /**
     * Make your code decide, wether the element should remain in the list
     * @param object The object to examine
     * @return true The element is good for this list and wont be removed
     *         false The element is not good for this list and will be removed
     */
    public boolean filter(T object);
}
