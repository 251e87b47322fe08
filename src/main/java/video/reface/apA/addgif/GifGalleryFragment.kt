/*
 * Asks for permission to read storage, then queries the media store for GIF images on an IO thread
 * and shows the cursor in a three-column grid. Every permission and query outcome is posted into
 * gifsCursor, and its observer either hands the cursor to the adapter or opens a cancel/retry
 * dialog. Tapping a GIF reads its bytes and uploads them through app.reface.addVideo. A result
 * with persons is wrapped in a UserGif and opened in UserGifPrepareActivity. All Rx work is added
 * to subs, which is cleared when the view is destroyed.
 */
package video.reface.apA.addgif

import android.Manifest
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import unnamed.GifGalleryRestartAction
import video.reface.apA.R
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.dialogCancelRetry
import video.reface.apA.dialogOk
import video.reface.apA.disposedBy
import video.reface.apA.reface.NoFaceException
import video.reface.apA.refaceApp
import video.reface.apA.util.ExceptionMapper
import video.reface.apA.util.LiveResult

/**
 * The device's GIFs in a grid. A tapped GIF is uploaded and opened in UserGifPrepareActivity.
 */
class GifGalleryFragment : Fragment() {

    /**
     * Holds the permission, query and upload subscriptions, so that clearing it in onDestroyView
     * stops their callbacks from reaching a destroyed view.
     */
    private val subs = CompositeDisposable()
    /**
     * postValue is used throughout because results arrive on IO and permission threads, where the
     * value cannot be set directly.
     */
    private val gifsCursor = MutableLiveData<LiveResult<Cursor?>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gif_gallery, container, false)
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the container still accepts subscriptions if this fragment
        // instance creates a new view.
        subs.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = GifGalleryAdapter(object : GifGalleryViewHolder.Listener {
            override fun onGifClick(uri: Uri) {
                upload(uri)
            }
        })
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = adapter
        // Three GIFs per row.
        recycler.layoutManager = GridLayoutManager(context, 3)

        val cursorObserver = Observer<LiveResult<Cursor?>> { result ->
            when (result) {
                is LiveResult.Success -> {
                    adapter.cursor = result.value
                    // The type allows a null cursor, which gives an index of -1. Cursor and index
                    // are set together before the full redraw.
                    adapter.idIdx = result.value?.getColumnIndex(MediaStore.Images.Media._ID) ?: -1
                    adapter.notifyDataSetChanged()
                }
                // Cancel closes the page, retry starts it again.
                is LiveResult.Failure -> dialogCancelRetry(
                    R.string.dialog_oops,
                    R.string.dialog_smth_went_wrong,
                    GifGalleryRestartAction(0, this),
                    GifGalleryRestartAction(1, this)
                )
                is LiveResult.Loading -> {}
            }
        }
        // Bound to viewLifecycleOwner, so results are delivered only while the view exists.
        gifsCursor.observe(viewLifecycleOwner, cursorObserver)

        // A grant starts the query. A denial, or an error from the request itself, posts a
        // Failure, which shows the retry dialog.
        RxPermissions(requireActivity())
            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({ granted ->
                if (granted) loadGifs() else gifsCursor.postValue(LiveResult.Failure(SecurityException("storage read permission denied")))
            }, { gifsCursor.postValue(LiveResult.Failure(it)) })
            .disposedBy(subs)
    }

    private fun loadGifs() {
        val resolver = requireContext().contentResolver
        // Only the _ID column is fetched, for rows whose MIME type is image/gif, newest DATE_ADDED
        // first. A null cursor becomes an error, so the failure dialog shows instead of an empty
        // grid. There is no observeOn here because the result goes through postValue.
        Single.fromCallable {
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                "${MediaStore.Images.Media.MIME_TYPE} = ?",
                arrayOf("image/gif"),
                "${MediaStore.Images.Media.DATE_ADDED} DESC"
            ) ?: throw IllegalStateException("no gif cursor")
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ gifsCursor.postValue(LiveResult.Success(it)) }, { gifsCursor.postValue(LiveResult.Failure(it)) })
            .disposedBy(subs)
    }

    private fun upload(uri: Uri) {
        val app = refaceApp()
        val progress = requireView().findViewById<ProgressBar>(R.id.progressSpinner)
        progress.visibility = View.VISIBLE
        // The whole file is read into memory on the IO thread. A null stream makes !! throw, and
        // that error reaches the dialog below.
        Single.fromCallable { app.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
            .subscribeOn(Schedulers.io())
            .flatMap { app.reface.addVideo(it) }
            .map { info ->
                // A GIF with no persons in it cannot be swapped.
                if (info.persons.isEmpty()) throw NoFaceException()
                // video_path is the local content uri string and isMp4 is false, because the
                // source is a GIF file.
                UserGif(info.id, uri.toString(), info.width, info.height, info.persons, false, info.author)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userGif ->
                progress.visibility = View.GONE
                // The event data and source are both labelled "user_gif".
                startActivity(
                    Intent(requireContext(), UserGifPrepareActivity::class.java)
                        .putExtra("USER_GIF", userGif)
                        .putExtra("GIF_EVENT_DATA", GifEventData(userGif.video_id, "user_gif"))
                        .putExtra("source", "user_gif")
                )
            }, {
                // The spinner is hidden on failure as well as on success.
                progress.visibility = View.GONE
                // ExceptionMapper turns the error, for example NoFaceException or a failed upload,
                // into the dialog's title and message.
                requireActivity().dialogOk(ExceptionMapper.toTitle(it), ExceptionMapper.toMessage(it)) {}
            })
            .disposedBy(subs)
    }
}
