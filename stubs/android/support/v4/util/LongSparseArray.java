/*
 * Stand-in for the support library's android.support.v4.util.LongSparseArray (served only as an
 * AAR): the platform class under the support name.
 */
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}
