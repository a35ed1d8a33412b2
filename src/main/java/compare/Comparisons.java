package compare;

import org.jetbrains.annotations.Nullable;

/**
 * 객체에 대해서 비교를 수행한다.
 */
public final class Comparisons extends NullableComparator {

    /**
     * 두 객체를 비교하여 순서를 정한다. NULL 값이 우선이다.
     * <pre>
     * Value  Precedence <br>
     * null          1 <br>
     * non-null      2 <br>
     * </pre>
     *
     * @param <T>  the object type
     * @param firstObject  first object | 비교 대상 객체({@code null} 허용)
     * @param secondObject secondObject | 비교 대상 객체({@code null} 허용)
     */
    public static <T extends Comparable<?>> int compareNullable(@Nullable final T firstObject,
            @Nullable final T secondObject) {
        // Same ordering: nulls first, equal references 0, otherwise compareTo.
        return NullableComparator.compareNullable(firstObject, secondObject);
    }
}
