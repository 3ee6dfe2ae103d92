package com.brasavo.smarty.sdk.internal.utils;

/**
 * Container to ease passing around a tuple of two objects.
 * This object provides a sensible implementation of equals(),
 * returning true if equals() is true on each of the contained objects.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Checks the two objects for equality by comparing their possibly-null elements.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof. Any Pair subclass counts as equal if both elements
        // match.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return    Objects.equal(p.first, first)
               && Objects.equal(p.second, second);
    }

    /**
     * Compute a hash code using the hash codes of the underlying objects
     */
    @Override
    public int hashCode() {
        // XOR agrees with equals. Pair(a,b) and Pair(b,a) hash the same, and Pair(x,x) hashes to
        // 0.
        return (first == null ? 0 : first.hashCode())
                ^ (second == null ? 0 : second.hashCode());
    }

    public static <A,B> Pair<A,B> create(A a, B b) {
        return new Pair<A,B>(a, b);
    }
}
