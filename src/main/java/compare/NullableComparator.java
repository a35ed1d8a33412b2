package compare;

import org.jetbrains.annotations.Nullable;

class NullableComparator {

    /**
     * 두 객체를 비교하여 순서를 정한다. NULL 값이 우선이다.
     * <pre>
     * Value  Precedence <br>
     * null          1 <br>
     * non-null      2 <br>
     * </pre>
     *
     * @param <T>  the object type
     * @param firstObject  {@code null} is permitted
     * @param secondObject  {@code null} is permitted
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable<?>> int compareNullable(@Nullable final T firstObject,
            @Nullable final T secondObject) {
        // Also covers two nulls, so compareTo is never called with a null receiver.
        if (firstObject == secondObject) {
            return 0;
        }
        // firstObject == null
        if (firstObject == null) {
            // Null sorts before any non-null value.
            return -1;
        }

        // secondObject == null
        if (secondObject == null) {
            return 1;
        }

        // Unchecked cast: objects of types that cannot compare to each other fail here at run
        // time.
        return ((Comparable<T>) firstObject).compareTo(secondObject);
    }
}
