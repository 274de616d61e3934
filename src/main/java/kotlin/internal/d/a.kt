package kotlin.internal.d

/** Implements [addSuppressed][kotlin.addSuppressed] with [Throwable.addSuppressed]. */
open class a : kotlin.internal.a() {
    /**
     * exception joins cause's suppressed list, and cause is the one that keeps propagating.
     */
    override fun a(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
