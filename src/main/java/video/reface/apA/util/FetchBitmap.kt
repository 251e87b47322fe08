package video.reface.apA.util

import android.graphics.Bitmap
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/** Loads the image at url through Picasso on the io scheduler (FetchBitmapCallable). */
fun fetchBitmap(url: String): Single<Bitmap> =
    Single.fromCallable<Bitmap>(FetchBitmapCallable(url)).subscribeOn(Schedulers.io())
