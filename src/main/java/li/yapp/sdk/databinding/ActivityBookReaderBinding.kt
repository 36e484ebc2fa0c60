/*
 * Holds the book reader's views, looked up by id. inflate builds the layout without a parent. bind
 * wraps a root view that already exists.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import li.yapp.sdk.R

// The view binding of res/layout/activity_book_reader.xml.
class ActivityBookReaderBinding private constructor(
    val root: View,
    val viewPager: ViewPager2,
    val header: View,
    val title: TextView,
    val close: View,
    val footer: View,
    val pageLabel: TextView,
    val error: View,
    val retry: View
) {
    companion object {
        /**
         * Inflated with a null parent: the layout_ attributes of the root are not applied, and the
         * caller must attach root itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_book_reader, null, false))

        /**
         * The properties are non-null. If the layout lacks any of these ids, this fails with a
         * NullPointerException.
         */
        @JvmStatic
        fun bind(root: View) = ActivityBookReaderBinding(
            root, root.findViewById(R.id.view_pager), root.findViewById(R.id.header), root.findViewById(R.id.reader_title),
            root.findViewById(R.id.close), root.findViewById(R.id.footer), root.findViewById(R.id.page_label),
            root.findViewById(R.id.error), root.findViewById(R.id.retry)
        )
    }
}
