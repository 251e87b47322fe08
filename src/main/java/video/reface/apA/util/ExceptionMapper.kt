/*
 * Maps errors from the face swap and video flow to string resource ids for an error dialog's title
 * and message. Both lookups test types in the listed order, so an error matching several branches
 * takes the first, and null or unlisted errors fall to generic text.
 */
package video.reface.apA.util

import java.util.concurrent.TimeoutException
import video.reface.apA.R
import video.reface.apA.facechooser.FaceVersionUpdater
import video.reface.apA.reface.AddNewFaceException
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.Reface500Exception
import video.reface.apA.reface.SwapsQuotaException
import video.reface.apA.reface.TooManyPersonsInFrameException
import video.reface.apA.reface.UnableToDecodeException
import video.reface.apA.reface.VideoFileIsTooLargeException
import video.reface.apA.reface.VideoTooLongException
import video.reface.apA.reface.VideoTooShortException
import video.reface.apA.reface.ZeroVideoException
import video.reface.apA.reface.connection.NoInternetException

object ExceptionMapper {

    /**
     * The message lookup knows many more types than the title lookup, so for example a
     * VideoTooLongException gets a specific message under the generic dialog_oops title. A timeout
     * and a server 500 share one message.
     */
    fun toMessage(e: Throwable?): Int = when (e) {
        is NoFaceException -> R.string.upload_gif_no_face_message
        is SwapsQuotaException -> R.string.dialog_swap_limit_message
        is AddNewFaceException -> R.string.dialog_swap_add_new_face_message
        is TooManyPersonsInFrameException -> R.string.reface_error_video_too_many_persons
        is TimeoutException,
        is Reface500Exception -> R.string.dialog_try_again_later_a_bit_message
        is FaceVersionUpdater.FacesRemovedException -> R.string.reface_error_dialog_face_was_removed_text
        is UnableToDecodeException -> R.string.reface_error_unable_to_decode_video
        is ZeroVideoException -> R.string.reface_error_zero_video
        is VideoTooShortException -> R.string.reface_error_video_too_short
        is VideoTooLongException -> R.string.reface_error_video_too_long
        is VideoFileIsTooLargeException -> R.string.reface_error_video_too_large
        is NoInternetException -> R.string.no_internet_error
        else -> R.string.dialog_smth_went_wrong
    }

    /**
     * Timeout and server 500 also share a title here; every type not listed falls back to
     * dialog_oops, even when it has its own message.
     */
    fun toTitle(e: Throwable?): Int = when (e) {
        is NoFaceException -> R.string.upload_gif_no_face_title
        is SwapsQuotaException -> R.string.dialog_swap_limit_title
        is TimeoutException,
        is Reface500Exception -> R.string.dialog_oops_servers_busy_title
        is FaceVersionUpdater.FacesRemovedException -> R.string.reface_error_dialog_face_was_removed_title
        else -> R.string.dialog_oops
    }
}
