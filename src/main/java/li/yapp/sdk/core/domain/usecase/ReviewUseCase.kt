package li.yapp.sdk.core.domain.usecase

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Counts the actions that make a good moment to ask for a review: here, coupons used. */
class ReviewUseCase @Inject constructor(@ApplicationContext context: Context) {

    private val preferences = context.getSharedPreferences("ReviewUseCase", Context.MODE_PRIVATE)

    val usedCouponCount: Int
        get() = preferences.getInt(USED_COUPON_COUNT, 0)

    suspend fun usedCoupon() = withContext(Dispatchers.IO) {
        preferences.edit().putInt(USED_COUPON_COUNT, usedCouponCount + 1).commit()
    }

    companion object {
        private const val USED_COUPON_COUNT = "usedCouponCount"
    }
}
