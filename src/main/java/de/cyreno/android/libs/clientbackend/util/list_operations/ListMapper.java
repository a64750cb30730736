package de.cyreno.android.libs.clientbackend.util.list_operations;

/**
 * Source type comes first, target second, the reverse of ListUtils.ListMapper.
 */
public interface ListMapper<T, M> {
    /**
     * Maps an element from source list to a element of target list type
     * @param object The object to map
     * @param position The current position in the source array
     * @return An object of Type <M> that is the result of mapping <T> into <M>
     */
    public M map(T object, int position);
}
