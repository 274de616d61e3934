package kotlin.jvm.internal

import java.util.NoSuchElementException

private class g<T>(private val q: Array<T>) : Iterator<T> {
    private var p_2 = 0

    override fun hasNext(): Boolean {
        return p_2 < q.size
    }

    override fun next(): T {
        try {
            return q[p_2++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Rolls the index back so repeated calls fail the same way, and reports the failure as
            // the Iterator contract's NoSuchElementException.
            p_2--
            throw NoSuchElementException(e.message)
        }
    }
}
