/*
 * Shows the point card fetched from the tab's link, over a background pager that is dragged one
 * page every few seconds while the fragment is resumed. load passes the JSON and the sign-in state
 * to the view model, whose screen, brightness and images drive the views; screen and brightness go
 * to PointCardScreenObserver. Both result launchers are registered in onCreate, before the
 * fragment starts, as the activity result API requires. The scroll runnable is posted in onResume
 * and removed, together with any running drag, in onPause.
 */
package li.yapp.sdk.features.point2.presentation.view

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.animation.doOnEnd
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.pointcard.BackgroundPagerScroller
import app.pointcard.MainActivityAction
import app.pointcard.PointCardScreenObserver
import app.pointcard.ViewPagerOffsetListener
import com.bumptech.glide.Glide
import dagger.hilt.EntryPoints
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import li.yapp.sdk.databinding.FragmentPointCardBinding
import li.yapp.sdk.di.YLAppModule
import li.yapp.sdk.features.point2.data.api.YLPointCardJSON
import li.yapp.sdk.features.point2.presentation.viewmodel.YLPointCardViewModel
import li.yapp.sdk.features_y4c.auth.presentation.view.YLAuthActivity
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.view.activity.YLMainActivity

/**
 * The point card over its slowly moving background. Tapping the card goes where its link leads;
 * a card for members asks a signed-out user to sign in first.
 */
class YLPointCardFragment : YLBaseFragment() {

    lateinit var viewModel: YLPointCardViewModel
    var binding: FragmentPointCardBinding? = null
    var fullScreenLauncher: ActivityResultLauncher<Intent>? = null
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The running drag animation, kept so that onPause can cancel it.
     */
    private var scroller: ValueAnimator? = null
    /**
     * Runs the scroll runnable on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(YLPointCardViewModel::class.java)
        // The full-screen card answers with the link to open next, which the main screen opens.
        fullScreenLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            (activity as? YLMainActivity)?.let { MainActivityAction(result, 2).run(it) }
        }
        // Whatever the sign-in result, the card is fetched again so the sign-in state is read
        // anew.
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { load() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentPointCardBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        val adapter = BackgroundImageAdapter()
        binding.backgroundPager.adapter = adapter
        // The background moves only by the timed fake drags, never by touch.
        binding.backgroundPager.isUserInputEnabled = false
        binding.card.setOnClickListener { viewModel.onCardClick() }
        // An exit is immediate when the fragment is not hosted in YLMainActivity.
        binding.close.setOnClickListener { viewModel.onClose(activity !is YLMainActivity) }
        viewModel.screen.observe(viewLifecycleOwner, PointCardScreenObserver(this, 0))
        viewModel.brightness.observe(viewLifecycleOwner, PointCardScreenObserver(this, 1))
        viewModel.images.observe(viewLifecycleOwner) {
            adapter.images = it
            adapter.notifyDataSetChanged()
            // Posting defers BackgroundPagerScroller until the pager's queued work has run; an
            // empty list schedules nothing.
            if (it.isNotEmpty()) binding.backgroundPager.post(BackgroundPagerScroller(adapter, binding.backgroundPager))
            // The first image is also shown on the card itself.
            it.firstOrNull()?.let { src -> Glide.with(this).load(src).into(binding.card) }
        }
        load()
    }

    private fun load() {
        // The manager is looked up when the request is made, but isLoggedIn is read only when the
        // answer arrives.
        val manager = EntryPoints.get(requireContext().applicationContext, YLAppModule.AppEntryPoint::class.java).authenticationManager().get()
        requestObservable = RequestObservable(tabbarLink._href, YLPointCardJSON::class.java,
            Consumer { viewModel.onLoaded(it as YLPointCardJSON, manager.isLoggedIn) }, Consumer { showReloadDataErrorSnackbar() })
    }

    override fun onResume() {
        super.onResume()
        // The first drag comes SCROLL_INTERVAL (4 s) after each resume.
        handler.postDelayed(scroll, SCROLL_INTERVAL)
    }

    // Drags the background by one page, then again after a while.
    private val scroll = object : Runnable {
        override fun run() {
            val pager = binding?.backgroundPager ?: return
            // A drag starts only with more than one page and when the pager accepts a fake drag;
            // either way the next run is still scheduled below.
            if (pager.adapter?.itemCount ?: 0 > 1 && pager.beginFakeDrag()) {
                // The animated value runs from 0 to minus the pager's width over SCROLL_DURATION
                // (1 s), and each update goes to ViewPagerOffsetListener with a float holder and
                // the pager.
                scroller = ValueAnimator.ofFloat(0f, -pager.width.toFloat()).apply {
                    duration = SCROLL_DURATION
                    addUpdateListener(ViewPagerOffsetListener(Ref.FloatRef(), pager))
                    // endFakeDrag is called only while a fake drag is still active.
                    doOnEnd { if (pager.isFakeDragging) pager.endFakeDrag() }
                    start()
                }
            }
            // Reposting repeats the cycle every 4 s until onPause removes it; once the binding is
            // gone, the early return above ends the cycle.
            handler.postDelayed(this, SCROLL_INTERVAL)
        }
    }

    override fun onPause() {
        // Removing the runnable and cancelling the animation leave nothing moving the pager while
        // paused.
        handler.removeCallbacks(scroll)
        scroller?.cancel()
        super.onPause()
    }

    override fun onDestroyView() {
        // After this the scroll runnable finds no binding and stops.
        binding = null
        super.onDestroyView()
    }

    fun showLogin(authInfo: YLLink) {
        // The sign-in screen is titled with the login link's _title; its result comes back to
        // loginLauncher, which reloads.
        loginLauncher?.launch(Intent(requireContext(), YLAuthActivity::class.java).putExtra("NAVIGATION_TITLE", authInfo._title))
    }

    // The card's background images, repeated so that the pager seems endless.
    class BackgroundImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var images: List<String> = emptyList()

        /**
         * A non-empty list reports LOOP_COUNT (1000) items whatever its length, so the timed drags
         * can go on for many pages.
         */
        override fun getItemCount(): Int = if (images.isEmpty()) 0 else LOOP_COUNT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions wrap around the list: with 3 images, position 7 shows images[1].
            Glide.with(holder.itemView).load(images[position % images.size]).into(holder.itemView as ImageView)
        }
    }

    companion object {
        /**
         * Item count for any non-empty image list.
         */
        private const val LOOP_COUNT = 1000
        private const val SCROLL_DURATION = 1000L
        /**
         * Time between drags, in milliseconds; SCROLL_DURATION is the length of one drag.
         */
        private const val SCROLL_INTERVAL = 4000L
    }
}
