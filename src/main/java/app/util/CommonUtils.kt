/*
 * Static helpers, exposed to Java through @JvmStatic, that join strings, numbers and objects, fold
 * values into hash codes, map a float through an origin, scale and offset, and step through Parcel
 * reads and writes. They keep no state of their own; the only side effects are on the
 * StringBuilder, Parcel or list passed in. A null String input comes out as the text "null" in
 * every join, because Kotlin string plus and StringBuilder.append both render null that way.
 */
package app.util

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseIntArray
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Intrinsics
import li.yapp.sdk.core.domain.util.Dp
import java.util.ArrayList

class CommonUtils {

    companion object {
        @JvmStatic
        fun appendDp(dp: Dp, builder: StringBuilder, suffix: String?) {
            builder.append(dp.toString())
            builder.append(suffix)
        }

        /**
         * Checks the three values in order and throws at the first null one, naming it by its
         * paired name, so values after it are not checked.
         */
        @JvmStatic
        fun checkParametersNotNull(
            value1: String?, name1: String,
            value2: String?, name2: String,
            value3: String?, name3: String
        ) {
            Intrinsics.checkNotNullParameter(value1, name1)
            Intrinsics.checkNotNullParameter(value2, name2)
            Intrinsics.checkNotNullParameter(value3, name3)
        }

        /**
         * Adds the float's hash to the running hash and then multiplies, the usual step for
         * folding one more field into a hash; Int overflow wraps silently.
         */
        @JvmStatic
        fun combineFloatHash(value: Float, hash: Int, multiplier: Int): Int {
            return (value.hashCode() + hash) * multiplier
        }

        /**
         * Moves value relative to origin, scales it, then shifts it: value 5, origin 1, scale 2
         * and offset 3 give (5 - 1) * 2 + 3 = 11.
         */
        @JvmStatic
        fun scaleOffset(value: Float, origin: Float, scale: Float, offset: Float): Float {
            return (value - origin) * scale + offset
        }

        @JvmStatic
        fun combineDpHash(dp: Dp, hash: Int, multiplier: Int): Int {
            return (dp.hashCode() + hash) * multiplier
        }

        /**
         * Reads one object with the creator, which advances the parcel's read position, appends it
         * to list, and returns the next index: index 2 with step 1 returns 3.
         */
        @JvmStatic
        fun readFromParcelInto(creator: Parcelable.Creator<*>, parcel: Parcel, list: ArrayList<Any?>, index: Int, step: Int): Int {
            list.add(creator.createFromParcel(parcel))
            return index + step
        }

        @JvmStatic
        fun sparseLookupLength(array: SparseIntArray, key: Int, text: String?, extra: Int): Int {
            array.get(key)
            return text.toString().length + extra
        }

        /**
         * A null text counts as the four characters of "null", so lengthPlus(null, 1) returns 5.
         */
        @JvmStatic
        fun lengthPlus(text: String?, extra: Int): Int {
            return text.toString().length + extra
        }

        /**
         * Capacity only sizes the builder up front; the result is the same for any non-negative
         * value, and a negative one makes the StringBuilder constructor throw.
         */
        @JvmStatic
        fun concatWithCapacity(capacity: Int, text: String?, value: Int): String {
            return StringBuilder(capacity).append(text).append(value).toString()
        }

        @JvmStatic
        fun concatInt(text: String?, value: Int): String {
            return text + value
        }

        @JvmStatic
        fun concatLong(text: String?, value: Long): String {
            return text + value
        }

        @JvmStatic
        fun concatUri(text: String?, uri: Uri?): String {
            return text + uri
        }

        @JvmStatic
        fun concatFragment(text: String?, fragment: Fragment?, suffix: String?): String {
            return text + fragment + suffix
        }

        @JvmStatic
        fun concatObject(text: String?, value: Any?): String {
            return text + value
        }

        @JvmStatic
        fun concatTwo(first: String?, second: String?): String {
            return first + second
        }

        @JvmStatic
        fun concatThree(first: String?, second: String?, third: String?): String {
            return first + second + third
        }

        /**
         * Appends to the caller's builder and returns all of its contents, including any text it
         * held before the call.
         */
        @JvmStatic
        fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String?): String {
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun appendTwo(builder: StringBuilder, first: String?, second: String?): String {
            builder.append(first)
            builder.append(second)
            return builder.toString()
        }

        @JvmStatic
        fun appendThree(builder: StringBuilder, first: String?, second: String?, third: String?): String {
            builder.append(first)
            builder.append(second)
            builder.append(third)
            return builder.toString()
        }

        @JvmStatic
        fun appendBooleanAndChar(builder: StringBuilder, flag: Boolean, suffix: Char): String {
            builder.append(flag)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun newBuilder(text: String?): StringBuilder {
            return StringBuilder().append(text)
        }

        @JvmStatic
        fun newBuilderWithInt(prefix: String?, value: Int, suffix: String?): StringBuilder {
            return StringBuilder().append(prefix).append(value).append(suffix)
        }

        @JvmStatic
        fun newBuilderOfTwo(first: String?, second: String?): StringBuilder {
            return StringBuilder().append(first).append(second)
        }

        @JvmStatic
        fun newBuilderOfThree(first: String?, second: String?, third: String?): StringBuilder {
            return StringBuilder().append(first).append(second).append(third)
        }

        /**
         * Writes the element count first and leaves writing each element to the caller; a reader
         * that expects that count needs exactly list.size items to follow.
         */
        @JvmStatic
        fun writeSizeAndIterate(list: List<*>, parcel: Parcel): Iterator<*> {
            parcel.writeInt(list.size)
            return list.iterator()
        }
    }
}
