package kotlin.jvm.internal

import app.util.Utils
import kotlin.jvm.internal.markers.KMappedMarker
import kotlin.jvm.internal.markers.KMutableList

object t {
    @JvmStatic
    fun a(obj: Any?): List<*>? {
        if (obj is KMappedMarker && obj !is KMutableList) {
            c(obj, "kotlin.collections.MutableList")
        }
        try {
            return obj as MutableList<*>?
        } catch (e: ClassCastException) {
            // Strips stack frames up to t so the trace points at the caller.
            Intrinsics.sanitizeStackTrace(e, t::class.java.name)
            throw e
        }
    }

    @JvmStatic
    fun b(obj: Any?, functionArity: Int): Any? {
        var mustBeArity = -1
        // FunctionBase is tested first because it reports its own arity rather than relying on its
        // interface type.
        when (obj) {
            is FunctionBase<*> -> mustBeArity = obj.arity
            is Function0<*> -> mustBeArity = 0
            is Function1<*, *> -> mustBeArity = 1
            is Function2<*, *, *> -> mustBeArity = 2
            is Function3<*, *, *, *> -> mustBeArity = 3
            is Function4<*, *, *, *, *> -> mustBeArity = 4
            is Function5<*, *, *, *, *, *> -> mustBeArity = 5
            is Function6<*, *, *, *, *, *, *> -> mustBeArity = 6
            is Function7<*, *, *, *, *, *, *, *> -> mustBeArity = 7
            is Function8<*, *, *, *, *, *, *, *, *> -> mustBeArity = 8
            is Function9<*, *, *, *, *, *, *, *, *, *> -> mustBeArity = 9
            is Function10<*, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 10
            is Function11<*, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 11
            is Function12<*, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 12
            is Function13<*, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 13
            is Function14<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 14
            is Function15<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 15
            is Function16<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 16
            is Function17<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 17
            is Function18<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 18
            is Function19<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 19
            is Function20<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 20
            is Function21<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 21
            is Function22<*, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *, *> -> mustBeArity = 22
        }
        // mustBeArity stays -1 for non-functions, so they fail the equality check as well; null
        // passes, as a nullable function type allows it.
        if(obj != null && (obj !is Function<*> || !(mustBeArity == functionArity))) {
            c(obj, "kotlin.jvm.functions.Function$functionArity")
        }
        return obj
    }

    @JvmStatic
    fun c(obj: Any?, typeName: String?) {
        // Always throws, with a message such as java.lang.String cannot be cast to
        // kotlin.jvm.functions.Function2.
        val className = if (obj == null) "null" else obj.javaClass.name
        val e = ClassCastException(Utils.concat3(className, " cannot be cast to ", typeName))
        Intrinsics.sanitizeStackTrace(e, t::class.java.name)
        throw e
    }
}
