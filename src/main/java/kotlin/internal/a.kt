package kotlin.internal

/** Platform hooks of the runtime; without a newer JDK, suppressed exceptions are dropped. */
open class a {
    open fun a(cause: Throwable, exception: Throwable) {
    }
}
