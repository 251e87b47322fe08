/*
 * Posts an empty body with auth headers to remove-user-data and turns the outcome into a
 * Completable, with error mapping and defaultRetry.
 */
package video.reface.apA.reface

import io.reactivex.Completable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class RemoveUserDataMapper(val reface: Reface) : Function<Auth, Completable> {
    override fun apply(auth: Auth): Completable {
        val api = reface.api
        val single = api.http
            .post("${api.baseV1}/remove-user-data", auth.toHeaders(), "")
            .subscribeOn(Schedulers.io())
        // completes or fails with the request, ignoring its body
        val completable = api.mapRefaceErrors(single).ignoreElement()
        // The retry wraps the whole completable, so each retry repeats the POST.
        return reface.defaultRetry(completable, "removeUserData")
    }
}
