/*
 * Shows the video list for the tab's link. The view model is built for the link's href, and each
 * result it emits updates the header and then the list. Tapping a style tab sets selectedStyle,
 * which from then on wins over the feed's own style in updateStyle. The adapter switches between
 * list rows and timeline rows by view type, and a row tap redirects to that video's link.
 */
package li.yapp.sdk.features.video.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import li.yapp.sdk.R
import li.yapp.sdk.features.video.domain.entry.YLVideoContent
import li.yapp.sdk.features.video.domain.entry.YLVideoData
import li.yapp.sdk.features.video.presentation.viewmodel.YLVideoViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.view.YLCustomView
import video.VideoClickListener

/**
 * The video list of the link: a header with either the style tabs (timeline or list) or the video
 * count, and one row per video; a tap opens the video's link.
 */
@AndroidEntryPoint(YLBaseFragment::class)
class YLVideoFragment : Hilt_YLVideoFragment() {

    @Inject
    internal lateinit var viewModelFactory: YLVideoViewModel.Factory

    private val viewModel by viewModels<YLVideoViewModel> {
        // The href is unwrapped with !!, so a link without one throws when the view model is first
        // used.
        YLVideoViewModel.provideFactory(viewModelFactory, tabbarLink._href!!)
    }

    /**
     * The latest successful load. updateStyle does nothing until it is set.
     */
    private var data: YLVideoData? = null
    /**
     * Null until a tab is tapped. Once set, it overrides the feed's style for every later load
     * too.
     */
    private var selectedStyle: YLVideoData.Style? = null
    private val adapter = VideoAdapter()
    private lateinit var header: View
    private lateinit var styleTabs: View
    private lateinit var count: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_video, container, false)
        header = view.findViewById(R.id.video_header)
        styleTabs = view.findViewById(R.id.video_style_tabs)
        count = view.findViewById(R.id.video_count)
        // The tag holds the style this tab stands for.
        view.findViewById<View>(R.id.video_style_timeline).apply {
            tag = YLVideoData.Style.TIMELINE
            setOnClickListener(VideoClickListener(this@YLVideoFragment, 0))
        }
        view.findViewById<View>(R.id.video_style_list).apply {
            tag = YLVideoData.Style.LIST
            setOnClickListener(VideoClickListener(this@YLVideoFragment, 0))
        }
        view.findViewById<RecyclerView>(R.id.video_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@YLVideoFragment.adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        YLCustomView.customFragmentView(this, view)
        // Collection runs in the view's lifecycle scope and stops when the view is destroyed.
        // videoData replays its last result, so a new view receives it at once.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.videoData.collect { result ->
                result.onSuccess {
                    data = it
                    header.visibility = if (it.headerVisibility) View.VISIBLE else View.GONE
                    // With the video-count header type, the count text replaces the style tabs.
                    val counts = it.tabType == YLVideoData.HeaderType.VIDEO_COUNTS
                    styleTabs.visibility = if (counts) View.GONE else View.VISIBLE
                    count.visibility = if (counts) View.VISIBLE else View.GONE
                    // The count is the number of contents in this load. With 12 videos, 12 is
                    // formatted into the string.
                    count.text = getString(R.string.video_count, it.contents.size)
                    VideoClickListener(this@YLVideoFragment, 1).onClick(header)
                }.onFailure {
                    // A failed load leaves the previous data and list in place and only shows the
                    // reload snackbar.
                    showReloadDataErrorSnackbar()
                }
            }
        }
        // Each new view requests a fresh load.
        reloadData()
    }

    override fun reloadData() {
        viewModel.reloadData()
    }

    // A style tab was tapped: the list keeps that style from now on.
    internal fun selectStyle(style: YLVideoData.Style) {
        selectedStyle = style
        updateStyle(style)
    }

    // Shows the videos in the given style; null shows the tapped style, or else the feed's own.
    internal fun updateStyle(style: YLVideoData.Style?) {
        val data = data ?: return
        // The order of choice is the given style, then the tapped one, then the feed's. For
        // example, after a LIST tap, updateStyle(null) shows LIST even when the feed says
        // TIMELINE.
        val shown = style ?: selectedStyle ?: data.style
        view?.findViewById<View>(R.id.video_style_timeline)?.isSelected = shown == YLVideoData.Style.TIMELINE
        view?.findViewById<View>(R.id.video_style_list)?.isSelected = shown == YLVideoData.Style.LIST
        // Changing this flag changes every row's view type, which is why the whole set is
        // refreshed.
        adapter.timeline = shown == YLVideoData.Style.TIMELINE
        adapter.contents = data.contents
        adapter.notifyDataSetChanged()
    }

    private fun open(content: YLVideoContent) {
        // A video without a link does nothing when tapped.
        if (content.linkUri == android.net.Uri.EMPTY) return
        YLRedirectConfig.from(this).fakeEntry(YLLink(content.linkUri.toString(), content.linkType)).redirect()
    }

    private inner class VideoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var contents: List<YLVideoContent> = emptyList()
        var timeline = false

        override fun getItemCount() = contents.size

        /**
         * 1 marks timeline rows and 0 marks list rows. onCreateViewHolder shapes the row from this
         * value.
         */
        override fun getItemViewType(position: Int) = if (timeline) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LayoutInflater.from(parent.context).inflate(R.layout.cell_video, parent, false) as LinearLayout
            // A timeline row shows the image over the title at full width; a list row puts a
            // thumbnail beside it.
            if (viewType == 1) {
                row.orientation = LinearLayout.VERTICAL
                row.findViewById<View>(R.id.video_image).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // The row and its title are styled once when created; binding only sets the content.
            YLCustomView.customListViewCell(requireActivity(), row)
            YLCustomView.customListViewCellText(requireActivity(), row.findViewById(R.id.video_title))
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val content = contents[position]
            holder.itemView.findViewById<TextView>(R.id.video_title).text = content.title
            YLGlideSupport.with(this@YLVideoFragment).fitCenter(content.imageUrlString, holder.itemView.findViewById<ImageView>(R.id.video_image))
            // The listener is set on every bind, so a recycled row opens the video it currently
            // shows.
            holder.itemView.setOnClickListener { open(content) }
        }
    }
}
