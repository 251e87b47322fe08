package video.reface.apA.reface

/** The backend's refusals, one type each (RefaceApi maps the HTTP statuses to them). */
class SwapsQuotaException : RefaceException()
class UnableToDecodeException : RefaceException()
class ZeroVideoException : RefaceException()
class VideoTooShortException : RefaceException()
class VideoTooLongException : RefaceException()
class VideoFileIsTooLargeException : RefaceException()
class AddNewFaceException : RefaceException()
class TooManyPersonsInFrameException : RefaceException()
class NoFaceException : RefaceException()
class BadPhotoQualityException : RefaceException()
class TooManyFacesException : RefaceException()
class UpdateRequiredException : RefaceException()

/** Status 460: the free swaps are used up; recovery times are in seconds. */
class FreeSwapsLimitException(val isBro: Boolean, val nextRecovery: Long, val fullRecovery: Long) : RefaceException()
