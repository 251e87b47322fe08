/*
 * Completion callback that does nothing, for subscribers that only handle errors.
 */
package video.reface.apA

import io.reactivex.functions.Action

object EmptyCompletableAction : Action {
    override fun run() {

    }
}
