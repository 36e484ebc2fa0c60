/*
 * start sends the fragment's class name and arguments in the intent, not the fragment instance.
 * onCreate builds a new fragment from them through the fragment factory and adds it to
 * R.id.content_fragment. Anything the given fragment holds besides its arguments does not reach
 * the new one.
 */
package li.yapp.sdk.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import li.yapp.sdk.R

/**
 * Shows one fragment over the whole screen. The fragment goes as its class and arguments, and is
 * made again here.
 */
@AndroidEntryPoint(YLFragmentActivity::class)
class FullScreenFragmentActivity : Hilt_FullScreenFragmentActivity() {

    /**
     * Slide is the only kind: the new screen enters from the left and the old one leaves to the
     * right.
     */
    sealed class TransitionAnimation(val enter: Int, val exit: Int) {
        class Slide : TransitionAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen)
        // On recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // The extra is required; an intent not made by start, and so missing it, makes this
            // line throw.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            supportFragmentManager.beginTransaction().add(R.id.content_fragment, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ARGUMENTS = "arguments"

        @JvmStatic
        fun start(activity: Activity, fragment: Fragment, animation: TransitionAnimation) {
            activity.startActivity(
                Intent(activity, FullScreenFragmentActivity::class.java)
                    .putExtra(EXTRA_FRAGMENT, fragment.javaClass.name)
                    .putExtra(EXTRA_ARGUMENTS, fragment.arguments)
            )
            activity.overridePendingTransition(animation.enter, animation.exit)
        }
    }
}
