package li.yapp.sdk.support

import android.app.Activity
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.signature.ObjectKey

// Loads images with Glide, tied to the lifecycle of the activity or fragment that shows them.
class YLGlideSupport private constructor(private val requests: RequestManager) {

    fun fitCenter(url: String?, imageView: ImageView) {
        requests.load(url).fitCenter().into(imageView)
    }

    // signature: a key that changes when the image at url changes; skipMemoryCache: always reload.
    fun fitCenter(url: String?, imageView: ImageView, signature: Any?, skipMemoryCache: Boolean) {
        requests.load(url).fitCenter().skipMemoryCache(skipMemoryCache)
            .apply { signature?.let { signature(ObjectKey(it)) } }
            .into(imageView)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = YLGlideSupport(Glide.with(activity))

        @JvmStatic
        fun with(fragment: Fragment) = YLGlideSupport(Glide.with(fragment))
    }
}
