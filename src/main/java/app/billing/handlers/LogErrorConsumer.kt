/*
 * Routes values from RxJava subscriptions to one of 23 fixed behaviours picked by an integer type,
 * and exposes each preset as a shared companion instance. Most types cast the value to a Throwable
 * or Response and build a message string. Types 3, 4 and 17 hand the value to YLRouter or
 * YLNotifier instead. Any type outside 0 to 21 falls through to the else branch.
 */
package app.billing.handlers

import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.model.YLNotifier
import okhttp3.Response

/**
 * type is fixed at construction and read on every accept call; negative values and values above 22
 * behave like 22.
 */
class LogErrorConsumer(val type:Int): Consumer<Any> {
    // The messages below are built and then discarded; nothing is logged.
    @Throws(InterruptedException::class)
    override fun accept(t: Any?) {
        // The casts are unchecked at the call site, so passing the wrong kind of value throws
        // ClassCastException from accept, for example a Response sent to type 0. Only types 1, 12,
        // 14, 19 and 20 cast to nullable types; a null value sent to any other type throws.
        when(type) {
            0 -> {
                "[RequestObservable][error] e.message=" + (t as Throwable).message
            }
            // Unwraps one level of UndeliverableException so the text uses its cause. A null input
            // or a null cause produces the text "null".
            1 -> {
                var error = t as Throwable?
                if (error is UndeliverableException) {
                    error = error.cause
                }
                "Undeliverable exception: " + error?.message
            }
            2 -> {
                (t as Throwable).message
            }
            // Passes the response to YLRouter.Companion.handleFirstResponse; type 4 uses
            // handleSecondResponse in the same way.
            3 -> YLRouter.Companion.handleFirstResponse(t as Response)
            4 -> YLRouter.Companion.handleSecondResponse(t as Response)
            5 -> "[expirationCountdownDisposable][error] error.message=" + (t as Throwable).message
            6 -> "[coupon][error] error=" + (t as Throwable)
            7 -> "[expirationCountdownDisposable] error.message=" + (t as Throwable).message
            8 ->
                "[countdownDisposable] error.message=" + (t as Throwable).message
            9 ->
                "[useCoupon][error] error.message=" + (t as Throwable).message
            10 ->
                "[coupon][error] error=" + (t as Throwable)
            11 ->
                "[getFavoriteSet][error] error.message=" + (t as Throwable).message
            12 ->
                "[consumer][accept] response=" + (t as Response?)
            13 ->
                "[errorConsumer][accept] error.message=" + (t as Throwable).message
            14 ->
                "[sendEventForNotificationOpen][setReadNotification][success] setReadNotificationSucceeded=" + (t as Boolean?)
            15 ->
                "[sendEventForNotificationOpen][isReadNotification][error] error.message=" + (t as Throwable).message
            // Type 16 only casts, so its one visible effect is throwing on a null or non-Throwable
            // value.
            16 ->
                t as Throwable
            17 ->
                YLNotifier.handleError(t as Throwable)
            18 ->
                "[requestApplicationDeviceId][local][saveApplicationDeviceId][error] error.message=" + (t as Throwable).message
            // Builds text from the status code alone; a null response gives "null".
            19 ->
                "[sendToken][success] response=" + (t as Response?)?.code
            20 ->
                "[sendToken][error] throwable=" + (t as Throwable?)?.message
            21 ->
                "[shareCoupon][error] error.message=" + (t as Throwable).message
            else -> "[changeOverFavorite][error] error.message=" + (t as Throwable).message
        }
    }


    companion object {
        @JvmField val splashRequestErrorLogger = LogErrorConsumer(0)
        @JvmField val undeliverableErrorLogger = LogErrorConsumer(1)
        @JvmField val applicationErrorLogger = LogErrorConsumer(2)
        @JvmField val routerFirstResponseHandler = LogErrorConsumer(3)
        @JvmField val routerSecondResponseHandler = LogErrorConsumer(4)
        @JvmField val couponExpirationErrorLogger = LogErrorConsumer(5)
        @JvmField val couponErrorLogger = LogErrorConsumer(6)
        @JvmField val couponExpirationCountdownLogger = LogErrorConsumer(7)
        @JvmField val couponCountdownLogger = LogErrorConsumer(8)
        @JvmField val useCouponErrorLogger = LogErrorConsumer(9)
        @JvmField val couponDetailErrorLogger  = LogErrorConsumer(10)
        @JvmField val favoriteSetErrorLogger = LogErrorConsumer(11)
        @JvmField val favoriteResponseLogger = LogErrorConsumer(12)
        @JvmField val favoriteErrorLogger = LogErrorConsumer(13)
        @JvmField val notificationOpenSuccessLogger = LogErrorConsumer(14)
        @JvmField val notificationReadErrorLogger = LogErrorConsumer(15)
        @JvmField val amostyleErrorLogger = LogErrorConsumer(16)
        @JvmField val notifierErrorHandler = LogErrorConsumer(17)
        @JvmField val bigBangDeviceIdErrorLogger = LogErrorConsumer(18)
        @JvmField val sendTokenSuccessLogger = LogErrorConsumer(19)
        @JvmField val sendTokenErrorLogger = LogErrorConsumer(20)
        @JvmField val shareCouponErrorLogger = LogErrorConsumer(21)
        /**
         * Type 22 has no case of its own and is served by the else branch.
         */
        @JvmField val changeOverFavoriteErrorLogger = LogErrorConsumer(22)
    }
}
