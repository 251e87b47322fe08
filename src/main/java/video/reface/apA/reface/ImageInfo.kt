package video.reface.apA.reface

import androidx.annotation.Keep

/** An added image: its size and the faces found in it, by key. */
@Keep
data class ImageInfo(val width: Int, val height: Int, val is_selfie: Boolean, val faces: Map<String, Face>)

/** bbox holds two corners, [[x1, y1], [x2, y2]], in the image's pixels. */
@Keep
data class Face(val id: String, val bbox: MutableList<Array<Int>>, val face_versions: List<String>, val parrent_id: String)
