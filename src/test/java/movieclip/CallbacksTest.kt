/*
 * Checks three small callbacks on their own. The MovieClipAction functions are applied across a
 * map of renderers. ResponseCompletableAction turns a Retrofit response into a Completable's
 * outcome. EditTextFocusListener asks for the keyboard, then passes the focus change on.
 */
package movieclip

import android.os.Looper
import android.view.View
import android.widget.EditText
import completable.ResponseCompletableAction
import io.reactivex.Completable
import li.yapp.sdk.features.ar.presentation.YLMovieClipRenderer
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import ui.EditTextFocusListener

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {

    @Test
    fun movieClipsAreStoppedOrReleasedTogether() {
        val renderers = mapOf(1 to YLMovieClipRenderer(), 2 to YLMovieClipRenderer())
        // stop and release are (key, renderer) functions, the shape Map.forEach expects.
        renderers.forEach(MovieClipAction.stop)
        // Stopping must leave every renderer unreleased.
        assertTrue(renderers.values.all { it.isStopped && !it.isReleased })
        renderers.forEach(MovieClipAction.release)
        assertTrue(renderers.values.all { it.isReleased })
    }

    @Test
    fun couponResponseCompletesOnlyWhenSuccessful() {
        Completable.create(ResponseCompletableAction(Response.success(Unit), 0)).blockingAwait()
        // blockingGet on a Completable returns the error instead of throwing it. A 404 response
        // ends as an HttpException carrying that code.
        val error = Completable.create(ResponseCompletableAction(Response.error<Unit>(404, "".toResponseBody()), 1)).blockingGet()
        assertEquals(404, (error as HttpException).code())
    }

    @Test
    fun focusChangeIsForwardedAfterAskingForTheKeyboard() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        val seen = mutableListOf<Boolean>()
        EditTextFocusListener(editText, View.OnFocusChangeListener { _, focused -> seen.add(focused) }).onFocusChange(editText, true)
        // The keyboard request is made at once. The wrapped listener is checked only after the
        // main looper runs its queued tasks.
        assertTrue(li.yapp.sdk.view.binding.request != null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), seen)
    }
}
