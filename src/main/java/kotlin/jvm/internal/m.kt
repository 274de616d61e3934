package kotlin.jvm.internal

object m {
    private val a = arrayOfNulls<Any>(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // Every empty input gets the same shared zero-length array.
        if (size == 0) return a
        val it = collection.iterator()
        if (!it.hasNext()) return a
        var result = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            result[i++] = it.next()
            if (i >= result.size) {
                // check if there are more elements in iterator
                if (!it.hasNext()) return result
                // some elements are missing -- grow result array
                val newSize = (i * 3 + 1).ushr(1)
                // Grows by about 1.5x, so 10 becomes (31) >>> 1 = 15. Once that no longer exceeds
                // i, it jumps to 2147483645, and at that cap OutOfMemoryError is thrown.
                result = result.copyOf(
                    if (newSize > i) newSize
                    else if (i < 2147483645) 2147483645 else throw OutOfMemoryError()
                )
            } else {
                // Fewer elements than size arrived, so the array is trimmed to the count read.
                if (!it.hasNext()) return result.copyOf(i)
            }
        }
    }

    @JvmStatic
    fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        val it = collection.iterator()
        if (!it.hasNext()) {
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        // The new array keeps array's runtime component type so the caller's cast holds.
        var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        var i = 0
        while (true) {
            result[i++] = it.next()
            if (i >= result.size) {
                // check if there are more elements in iterator
                if (!it.hasNext()) return result
                // some elements are missing -- grow result array
                val newSize = (i * 3 + 1).ushr(1)
                result = result.copyOf(
                    if (newSize > i) newSize
                    else if (i < 2147483645) 2147483645 else throw OutOfMemoryError()
                )
            } else {
                if (!it.hasNext()) {
                    if (result === array) {
                        // result array is not grown, so null-terminate the end
                        array[i] = null
                        return array
                    }
                    // grown, need to copy
                    return result.copyOf(i)
                }
            }
        }
    }
}
