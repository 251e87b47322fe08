/*
 * Logs a breadcrumb naming the uploaded extension once UploadDataPutter's PUT completes.
 */
package video.reface.apA.reface

import io.reactivex.functions.Action
import video.reface.apA.breadcrumb

class UploadDataDoneLogger(private val putter: UploadDataPutter) : Action {
    override fun run() {
        breadcrumb(putter.reface.javaClass.simpleName, "uploaded ${putter.extension}")
    }
}
