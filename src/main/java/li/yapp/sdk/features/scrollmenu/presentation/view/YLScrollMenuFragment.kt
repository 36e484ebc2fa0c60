package li.yapp.sdk.features.scrollmenu.presentation.view

import androidx.fragment.app.Fragment

/**
 * The scroll menu screen, which hosts other screens as its children. Only what the hosted screens
 * call is here; the scroll menu area brings the screen itself.
 */
open class YLScrollMenuFragment : Fragment() {

    companion object {
        // The nearest scroll menu that hosts fragment, or null.
        @JvmStatic
        fun getParentScrollMenuFragment(fragment: Fragment): Fragment? {
            var parent = fragment.parentFragment
            while (parent != null && parent !is YLScrollMenuFragment) parent = parent.parentFragment
            return parent
        }
    }
}
