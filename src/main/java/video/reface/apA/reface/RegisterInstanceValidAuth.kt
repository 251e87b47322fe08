/*
 * Casts the connectivity value to Boolean, ignores it and returns the validAuth Single from
 * Reface.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function

class RegisterInstanceValidAuth(val reface: Reface) : Function<Any, Single<Auth>> {
    override fun apply(connected: Any): Single<Auth> {
        connected as Boolean
        return reface.validAuth
    }
}
