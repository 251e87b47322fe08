package video.reface.apA.reface

import m0.b.a0.a
import video.reface.apA.breadcrumb

class UploadDataDoneLogger(private val putter: UploadDataPutter) : a {
    /**
     * Runs once the PUT completes; it logs only the extension.
     */
    override fun run() {
        breadcrumb(putter.reface.javaClass.simpleName, "uploaded ${putter.extension}")
    }
}
