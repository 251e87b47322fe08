package video.reface.apA.share

import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.util.LiveResult

/**
 * Saves swap results to the device's shared media: through MediaStore from Android Q on, as
 * files in the public directories before it.
 */
class ShareViewModel(application: Application) : AndroidViewModel(application) {

    /** type is the save_format analytics value. */
    enum class Format(val type: String, val mimeType: String, val extension: String) {
        MP4("mp4", "video/mp4", "mp4"),
        GIF("gif", "image/gif", "gif"),
        IMAGE("image", "image/jpeg", "jpeg")
    }

    private val disposable = CompositeDisposable()

    override fun onCleared() {
        disposable.dispose()
    }

    /** Copies the content at uri into a new media entry; Success carries no value. */
    @Suppress("UNCHECKED_CAST")
    fun saveToDevice(uri: Uri, format: Format): LiveData<LiveResult<Unit>> {
        val liveData = MutableLiveData<Any>()
        Completable.fromCallable(UriCopyCallable(this, uri, format))
            .subscribeOn(Schedulers.io())
            .subscribe(SaveSuccessAction(this, liveData), SaveFailureConsumer<Throwable>(this, liveData))
            .disposedBy(disposable)
        return liveData as LiveData<LiveResult<Unit>>
    }

    /** Writes the bitmap as a new media entry; Success carries its uri. */
    @Suppress("UNCHECKED_CAST")
    fun saveToDevice(bitmap: Bitmap, format: Format): LiveData<LiveResult<Uri>> {
        val liveData = MutableLiveData<Any>()
        Single.fromCallable(BitmapSaveCallable(this, bitmap, format))
            .subscribeOn(Schedulers.io())
            .subscribe(SaveUriSuccessConsumer<Any>(this, liveData), SaveFailureReporter<Throwable>(this, liveData))
            .disposedBy(disposable)
        return liveData as LiveData<LiveResult<Uri>>
    }

    /** Inserts a new, empty media entry for the format and returns its uri. */
    fun externalStorageUri(format: Format, resolver: ContentResolver): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(format))
            put(MediaStore.MediaColumns.MIME_TYPE, format.mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, directoryName(format))
        }
        val collection = if (format == Format.MP4) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return resolver.insert(collection, values)
            ?: throw IllegalStateException("Failed to create a media entry")
    }

    /** A new file in the public directory for the format, which is created when missing. */
    @Suppress("DEPRECATION")
    fun createFileForSave(format: Format): File {
        val dir = Environment.getExternalStoragePublicDirectory(directoryName(format))
        if (!dir.exists()) dir.mkdirs()
        return File(dir, fileName(format))
    }

    /** Lets the media scanner add the saved file to the gallery. */
    fun updateMediaStore(file: File, format: Format) {
        MediaScannerConnection.scanFile(refaceApp(), arrayOf(file.absolutePath), arrayOf(format.mimeType), null)
    }

    private fun directoryName(format: Format): String =
        if (format == Format.MP4) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES

    private fun fileName(format: Format): String {
        val time = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        return "reface-$time.${format.extension}"
    }
}
