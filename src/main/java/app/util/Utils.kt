/*
 * Static helpers, exposed to Java through @JvmStatic on a stateless object, that mostly build text
 * with StringBuilder or string concatenation, sometimes writing the result to Logcat, plus small
 * integer and float formulas and collection updates. Methods that take a StringBuilder append to
 * the caller's builder, so text builds up across calls, and any log or returned string holds the
 * builder's whole contents. Nullable strings never fail here: StringBuilder.append and Kotlin's
 * nullable plus both write the text "null".
 */
package app.util

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.elvalio.itelmobiledialer.signalling.SIPProvider
import com.elvalio.itelmobiledialer.util.ByteArray
import com.elvalio.itelmobiledialer.util.AppConfig
import com.elvalio.itelmobiledialer.util.PhoneRecord
import app.trace.TraceLogger
import java.net.Socket
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

object Utils {
    /**
     * The whole accumulated builder is logged, not only text, so repeated calls on one builder log
     * ever longer messages.
     */
    @JvmStatic fun appendAndLogVerbose(sb: StringBuilder, text: String?, tag: String?) {
        sb.append(text)
        val s = sb.toString()
        Log.v(tag, s)
    }

    @JvmStatic fun appendAndLogWarning(sb: StringBuilder, part1: String?, part2: String?, tag: String?) {
        sb.append(part1).append(part2)
        Log.w(tag, sb.toString())
    }

    @JvmStatic fun appendAll(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?) {
        sb.append(a).append(b).append(c).append(d)
    }

    @JvmStatic fun appendThreeAndLogWarning(sb: StringBuilder, a: String?, b: String?, c: String?, tag: String?) {
        sb.append(a).append(b).append(c)
        Log.w(tag, sb.toString())
    }

    /**
     * remoteSocketAddress is null for a socket that is not connected, which appends the text
     * "null".
     */
    @JvmStatic fun appendRemoteAddress(socket: Socket, sb: StringBuilder, suffix: String?) {
        sb.append(socket.remoteSocketAddress).append(suffix)
    }

    /**
     * list1 receives item1 and then item3, while list2 receives only item2, so list1 grows by two
     * per call.
     */
    @JvmStatic fun addToLists(list1: ArrayList<String?>, item1: String?, list2: ArrayList<String?>, item2: String?, item3: String?) {
        list1.add(item1)
        list2.add(item2)
        list1.add(item3)
    }

    /**
     * Duplicates collapse, so the set grows by at most four and possibly fewer; if a equals b, one
     * entry covers both.
     */
    @JvmStatic fun addAllToSet(set: HashSet<String?>, a: String?, b: String?, c: String?, d: String?) {
        set.add(a)
        set.add(b)
        set.add(c)
        set.add(d)
    }

    /**
     * Multiplication comes before truncating division: 3, 5, 2 and 1 give 15 / 2 = 7, plus 1 = 8.
     * A c of 0 throws ArithmeticException, and a * b can overflow.
     */
    @JvmStatic fun computeScaled(a: Int, b: Int, c: Int, d: Int): Int {
        return a * b / c + d
    }

    @JvmStatic fun createIntentWithExtra(action: String?, key: String?, value: String?): Intent {
        val i = Intent(action)
        i.putExtra(key, value)
        return i
    }

    /**
     * Overwrites any earlier mapping for key and returns returnValue unchanged, whatever the map
     * held.
     */
    @JvmStatic fun putCharAndReturn(value: Char, map: HashMap<Char?, Char>, key: Char?, returnValue: Char): Char? {
        map[key] = value
        return returnValue
    }

    /**
     * The trace call runs before the lookup, so it still happens when index is out of range and
     * list[index] throws.
     */
    @JvmStatic fun <T> getListItem(type: Enum<*>, field: Int, list: List<T>, index: Int): T {
        TraceLogger.log(type.name, field, list)
        return list[index]
    }

    /**
     * length only sets the initial capacity, and longer output still grows the builder.
     */
    @JvmStatic fun buildStringWithInts(length: Int, prefix: String?, number: Int): String {
        val sb = StringBuilder(length)
        sb.append(prefix).append(number)
        return sb.toString()
    }

    @JvmStatic fun buildFormattedString(length: Int, prefix: String?, a: Int, suffix: String?, b: Int): String {
        val sb = StringBuilder(length)
        sb.append(prefix).append(a).append(suffix).append(b)
        return sb.toString()
    }

    /**
     * Linear step from a known point: x 3, prevTime 1, slope 2 and prevValue 5 give 2 * 2 + 5 = 9.
     */
    @JvmStatic fun interpolate(x: Float, prevTime: Float, slope: Float, prevValue: Float): Float {
        return (x - prevTime) * slope + prevValue
    }

    /**
     * Kotlin % keeps the sign of the dividend. A non-negative draw of 17 with base 5 and offset 10
     * gives 2 + 10 = 12, which lies between offset and offset + base - 1. A base of 0 throws.
     */
    @JvmStatic fun randomOffset(base: Int, offset: Int): Int {
        return AppConfig.randomInt() % base + offset
    }

    @JvmStatic fun concatWithInt(prefix: String?, number: Int): String {
        return prefix + number
    }

    @JvmStatic fun concatWithIntAndString(prefix: String?, number: Int, suffix: String?): String {
        return prefix + number + suffix
    }

    @JvmStatic fun concatStringIntStringInt(a: String?, b: Int, c: String?, d: Int): String {
        return a + b + c + d
    }

    @JvmStatic fun concatWithLong(prefix: String?, number: Long): String {
        return prefix + number
    }

    /**
     * The fragment adds its toString() text, or "null" when it is absent.
     */
    @JvmStatic fun concatWithFragment(prefix: String?, fragment: Fragment?, suffix: String?): String {
        return prefix + fragment + suffix
    }

    @JvmStatic fun concat(a: String?, b: String?): String {
        return a + b
    }

    @JvmStatic fun concat3(a: String?, b: String?, c: String?): String {
        return a + b + c
    }

    /**
     * Returns the full builder contents, including anything that was appended before this call.
     */
    @JvmStatic fun appendIntAndString(sb: StringBuilder, number: Int, text: String?): String {
        sb.append(number).append(text)
        return sb.toString()
    }

    @JvmStatic fun appendTwoStrings(sb: StringBuilder, a: String?, b: String?): String {
        sb.append(a).append(b)
        return sb.toString()
    }

    @JvmStatic fun appendThreeStrings(sb: StringBuilder, a: String?, b: String?, c: String?): String {
        sb.append(a).append(b).append(c)
        return sb.toString()
    }

    /**
     * The sum wraps silently on Int overflow.
     */
    @JvmStatic fun sumInts(a: Int, b: Int, c: Int, d: Int): Int {
        return a + b + c + d
    }

    @JvmStatic fun appendParserPosition(parser: XmlPullParser, sb: StringBuilder, suffix: String?): String {
        sb.append(parser.positionDescription).append(suffix)
        return sb.toString()
    }

    @JvmStatic fun newBuilder(text: String?): StringBuilder {
        val sb = StringBuilder()
        sb.append(text)
        return sb
    }

    @JvmStatic fun newBuilderWithInt(prefix: String?, value: Int, suffix: String?): StringBuilder {
        val sb = StringBuilder()
        sb.append(prefix).append(value).append(suffix)
        return sb
    }

    @JvmStatic fun newBuilderWithTwoInts(prefix: String?, a: Int, sep: String?, b: Int, suffix: String?): StringBuilder {
        val sb = StringBuilder()
        sb.append(prefix).append(a).append(sep).append(b).append(suffix)
        return sb
    }

    @JvmStatic fun newBuilderTwo(a: String?, b: String?): StringBuilder {
        val sb = StringBuilder()
        sb.append(a).append(b)
        return sb
    }

    @JvmStatic fun newBuilderThree(a: String?, b: String?, c: String?): StringBuilder {
        val sb = StringBuilder()
        sb.append(a).append(b).append(c)
        return sb
    }

    /**
     * list1 replaces any list already stored under key1. key2 only sets the capacity of the new
     * returned list, which holds item alone, and a negative key2 throws IllegalArgumentException.
     */
    @JvmStatic fun putAndCreateList(key1: Int, map: HashMap<Int, ArrayList<String?>>, list1: ArrayList<String?>, key2: Int, item: String?): ArrayList<String?> {
        map[key1] = list1
        val newList = ArrayList<String?>(key2)
        newList.add(item)
        return newList
    }

    /**
     * item goes into list, but list2 is what gets stored under key. The returned list is new and
     * empty, and size only sets its capacity.
     */
    @JvmStatic fun addAndPutList(list: ArrayList<String?>, item: String?, key: Int, map: HashMap<Int, ArrayList<String?>>, list2: ArrayList<String?>, size: Int): ArrayList<String?> {
        list.add(item)
        map[key] = list2
        return ArrayList(size)
    }

    /**
     * obj is checked to be non-null first, and the returned ref always starts at 0.
     */
    @JvmStatic fun createIntRef(obj: Any?): Ref.IntRef {
        Intrinsics.checkNotNull(obj)
        return Ref.IntRef()
    }

    /**
     * Throws when obj is null, and the returned ref's element starts as null.
     */
    @JvmStatic fun createObjectRef(obj: Any?): Ref.ObjectRef<Any?> {
        Intrinsics.checkNotNull(obj)
        return Ref.ObjectRef()
    }

    @JvmStatic
    fun computeRatio(a: Int, b: Int, frequency: Int, height: Int): Int {
        // Truncating division: a 10, b 4, frequency 5 and height 7 give 6 * 5 = 30 / 7 = 4. A
        // height of 0 throws ArithmeticException.
        var ratio = (a - b) * frequency / height
        return ratio
    }

    @JvmStatic
    fun appendAndSend(buffer: ByteArray, data: ByteArray?, end: Char, provider: SIPProvider, prefix: ByteArray?) {
        // data and then end are appended to buffer before provider.send is called with prefix.
        buffer.append(data)
        buffer.append(end)
        provider.send(prefix)
    }

    @JvmStatic
    fun addEntry(name: String?, number: String?, a: Int, b: Int, result: ArrayList<PhoneRecord>) {
        result.add(PhoneRecord(name, number, a, b))
    }
}
