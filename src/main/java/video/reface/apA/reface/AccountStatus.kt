/*
 * Account state from the backend: the Pro flag, swap permission and swap limit recovery times.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

/** Recovery times are in seconds. */
@Keep
data class AccountStatus(val is_bro: Boolean, val allow_swap: Boolean, val swap_limits: SwapLimits) {
    @Keep
    data class SwapLimits(val recovery_time: RecoveryTime)

    @Keep
    data class RecoveryTime(val next_recovery: Long, val full_recovery: Long)
}
