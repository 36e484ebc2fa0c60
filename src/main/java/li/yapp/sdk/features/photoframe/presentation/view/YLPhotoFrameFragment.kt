/*
 * Wires the photo frame screen: the view model's mode and shutter state decide which views show,
 * the shutter takes a picture through YLPhotoFrameCamera, and the frame image from the tab's link
 * is loaded over the preview. The taken bitmap goes to a TaskRunnable; the retake button returns
 * to camera mode. Once the camera reports it is open, a DeferredTask runs for the fragment and
 * then one for the view model.
 */
package li.yapp.sdk.features.photoframe.presentation.view

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.misc.callbacks.DeferredTask
import com.bumptech.glide.Glide
import io.reactivex.functions.Consumer
import li.yapp.sdk.databinding.FragmentPhotoFrameBinding
import li.yapp.sdk.features.photoframe.data.api.YLPhotoFrameJSON
import li.yapp.sdk.features.photoframe.presentation.viewmodel.YLPhotoFrameViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.rx.request.RequestObservable
import tasks.TaskRunnable

/**
 * Takes a picture through a photo frame: the camera preview under the frame image, then the
 * taken picture for trimming.
 */
class YLPhotoFrameFragment : YLBaseFragment() {

    /**
     * Holds the views only between onCreateView and onDestroyView; it is null outside that span.
     */
    var binding: FragmentPhotoFrameBinding? = null
    lateinit var viewModel: YLPhotoFrameViewModel
    val camera = YLPhotoFrameCamera()
    /**
     * Read from the camera on each access.
     */
    val previewSize: Size
        get() = camera.previewSize

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentPhotoFrameBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        viewModel = ViewModelProvider(this).get(YLPhotoFrameViewModel::class.java)
        viewModel.isCameraMode.observe(viewLifecycleOwner) {
            // When trimming, the camera preview becomes INVISIBLE and so keeps its place in the
            // layout, while in camera mode the trimming picture and retake button are GONE.
            binding.cameraPreview.visibility = if (it) View.VISIBLE else View.INVISIBLE
            binding.trimmingPreview.visibility = if (it) View.GONE else View.VISIBLE
            binding.retake.visibility = if (it) View.GONE else View.VISIBLE
        }
        viewModel.shutterEnabled.observe(viewLifecycleOwner) { binding.shutter.isEnabled = it }
        binding.shutter.setOnClickListener {
            camera.takePicture { bitmap -> TaskRunnable(this, bitmap, 16).run() }
        }
        binding.retake.setOnClickListener { viewModel.changeMode(true) }
        // The frame is the first entry's content _src; with no entry, null is passed to Glide. A
        // failed request shows the reload-error snackbar.
        requestObservable = RequestObservable(tabbarLink._href, YLPhotoFrameJSON::class.java, Consumer {
            val frame = (it as YLPhotoFrameJSON).feed.entry.firstOrNull()?.content?._src
            Glide.with(this).load(frame).into(binding.picturePreview)
        }, Consumer { showReloadDataErrorSnackbar() })
        // YLPhotoFrameCamera.open calls this callback at once, within onViewCreated.
        camera.open {
            DeferredTask(this, 7).run()
            DeferredTask(viewModel, 8).run()
        }
    }

    override fun onDestroyView() {
        // Drops the binding so the destroyed views are not held; the camera and view model stay
        // with the fragment.
        binding = null
        super.onDestroyView()
    }
}
