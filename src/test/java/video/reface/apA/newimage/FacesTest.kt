/*
 * Robolectric tests for adding faces and then using them. The faces come from the camera, the
 * device gallery, a picker plus crop, or the debug list. PhotoCamera replaces the platform Camera,
 * so a capture returns the bytes a test put in its static picture field; its construction can also
 * be held on a static latch. The file-level helpers make JPEGs with Canvas, read and write face
 * rows through the app's DAO with blocking calls on io(), and wait for alert dialogs. FacesTest
 * drives the real activities against the test backend's server, whose next failure a test can
 * queue. It then checks the stored rows, the image sizes on disk and the activity results. The
 * companion fields are shared by every test, so a test sets picture before capture and sets
 * opening before building the camera screen.
 */
package video.reface.apA.newimage

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.theartofdev.edmodo.cropper.CropImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import video.reface.apA.AppTest
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.data.Face
import video.reface.apA.debug.DebugSettingsActivity
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.facechooser.FaceVersionUpdater
import video.reface.apA.home.HomeActivity
import video.reface.apA.home.tab.HomeTabFragment
import video.reface.apA.profile.ProfileActivity
import video.reface.apA.profile.SettingsActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import com.google.common.util.concurrent.Uninterruptibles

/** The camera takes [picture] (Robolectric's own gives an empty frame). */
@Implements(Camera::class)
class PhotoCamera : ShadowCamera() {
    /**
     * Only the jpeg callback is ever called, with the current picture bytes and a null camera; the
     * shutter and raw callbacks are never run.
     */
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        jpeg?.onPictureTaken(picture, null)
    }

    /** Made as Camera.open makes a camera: while [opening] is set, it waits for it, as a slow camera's open does. */
    @Implementation
    fun __constructor__() {
        // opening is read once per construction: null means no wait; a latch blocks the
        // constructing thread until it is counted down, and interrupts do not end the wait.
        opening?.let { Uninterruptibles.awaitUninterruptibly(it) }
        // opened holds the most recently constructed shadow, so a test can later check whether
        // that camera was released.
        opened = this
    }

    /**
     * These fields are static, so a value set in one test is still there in the next unless that
     * test sets it again.
     */
    companion object {
        var picture = ByteArray(0)
        var opening: CountDownLatch? = null
        var opened: PhotoCamera? = null
    }
}

/** A [w] x [h] JPEG: a dark frame with a light square in its middle. */
fun photo(w: Int, h: Int): ByteArray {
    // ARGB_8888 gives a full-colour bitmap of exactly w by h, so size checks on the saved files
    // can compare against these numbers.
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply {
        drawColor(Color.DKGRAY)
        // The light rectangle covers the middle half on each axis: for photo(640, 480) it spans x
        // 160..480 and y 120..360, so it is a square only when w equals h.
        drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, Paint().apply { color = Color.LTGRAY })
    }
    // Quality 90 JPEG; the bitmap's pixels are discarded and only the compressed bytes are
    // returned.
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
}

/** The user's faces: the stored rows but the "Original" one. */
fun AppTest.faces(): List<Face> = app.db.faceDao().loadAll().subscribeOn(Schedulers.io()).blockingGet().filter { it.id != Face.default.id }

/**
 * Runs the DAO's save on io() and blocks the test thread until it completes; blockingAwait
 * rethrows any error from the save.
 */
fun AppTest.save(face: Face) = app.db.faceDao().save(face).subscribeOn(Schedulers.io()).blockingAwait()

/** A stored face with its files, as the app stores one from a photo. */
fun AppTest.stored(id: String, versions: List<String>): Face {
    // A 400 x 400 photo is written to the cache directory under the face id, giving faceStorage a
    // real file to read.
    val original = File(app.cacheDir, "$id.jpg").apply { writeBytes(photo(400, 400)) }
    // faceStorage.add gets the id, the path and the decoded bitmap, and returns the file locations
    // used for the row below.
    val files = app.faceStorage.add(id, original.path, BitmapFactory.decodeFile(original.path))
    // The row is saved before it is returned, so a test sees it both in faces() and in the
    // chooser.
    return Face(id, versions, "", files.preview.toString(), files.image.toString(), 1, 1, true).also { save(it) }
}

/** The alert dialog on screen, once it shows [title]. */
fun AppTest.dialog(title: Int) = Screens.await(what = app.getString(title)) {
    (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && app.getString(title) in Screens.visibleTexts() }
}

/** Taps the dialog's positive button (the dialog hands the tap on through the main looper). */
fun AlertDialog.ok() {
    // performClick only queues the dialog's handling on the main looper.
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Without idling, the caller's next check (a started Settings intent, a finishing screen)
    // would run before the click is handled.
    Screens.idle()
}

/** Adding faces (camera, gallery, crop), choosing them, their versions and the debug list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = [PhotoCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FacesTest : BackendTest() {

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated; if the file cannot be
     * decoded, both values come back as -1 and the size comparison fails.
     */
    private fun size(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(file.path, this) }
        .let { it.outWidth to it.outHeight }

    /**
     * Blocks on io() until the DAO's Single for this id emits; an error from it is rethrown here.
     */
    private fun face(id: String) = app.db.faceDao().load(id).subscribeOn(Schedulers.io()).blockingGet()

    /** The result, idling the main looper meanwhile (work on io() may post there). */
    private fun <T : Any> Single<T>.await(): T {
        // The io thread writes these locals, and the polling block below reads them on the test
        // thread.
        var result: T? = null
        var error: Throwable? = null
        subscribeOn(Schedulers.io()).subscribe({ result = it }, { error = it })
        // The block is polled with a limit of 20_000: an error is rethrown on the test thread, and
        // a null result keeps it waiting while the main looper runs.
        return Screens.await(20_000) { error?.let { throw it }; result }
    }

    /** The app is in the foreground, as when an activity starts (statics keep the last test's state), so the client makes its auth. */
    @Before fun foreground() = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)

    /** The face chooser that the profile's add-face button opens. */
    private fun chooserFromProfile(): Pair<ProfileActivity, FaceChooserDialog> {
        // setup() creates, starts and resumes the profile, so its add-face button is attached and
        // clickable.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.addFace).performClick()
        // Waits until the dialog fragment has its view, because callers find its buttons through
        // requireView.
        return profile to Screens.await(what = "face chooser") {
            profile.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull()?.takeIf { it.view != null }
        }
    }

    /** Takes [picture] with the camera screen's capture button once the camera is ready. */
    private fun capture(screen: NewImageActivity, picture: ByteArray) {
        // The shadow reads picture when takePicture runs, so it must be set before the click.
        PhotoCamera.picture = picture
        // Polls until the camera fragment reports cameraReady, so the capture click reaches an
        // opened camera.
        val camera = Screens.await(what = "camera") {
            screen.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().firstOrNull()?.takeIf { it.cameraReady }
        }
        // The click leads to PhotoCamera.takePicture, which hands the picture bytes to the jpeg
        // callback.
        camera.requireView().findViewById<View>(R.id.buttonCapture).performClick()
    }

    @Test
    fun selfieFromTheChooserIsUploadedShownWithItsBoxAndSavedForTheCaller() {
        // A single front camera with orientation 270; together with the granted permission, the
        // screen opens straight to the camera with no dialog.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (profile, chooser) = chooserFromProfile()
        // The camera button starts NewImageActivity for a result from the profile, which is why
        // the request is read from the profile's shadow.
        chooser.requireView().findViewById<View>(R.id.buttonCamera).performClick()
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(NewImageActivity::class.java.name, request.intent.component!!.className)
        val controller = Robolectric.buildActivity(NewImageActivity::class.java, request.intent)
        // The calling activity is set before setup, as startActivityForResult would set it. The
        // screen then finishes with a result, unlike the plainly started screen in the next test,
        // which opens HomeActivity.
        shadowOf(controller.get()).setCallingActivity(profile.componentName)
        val screen = controller.setup().get()

        // 640 x 480 is large enough for the server to find a face; the 40 x 40 photo in the next
        // test is not.
        capture(screen, photo(640, 480))
        // The use button shows only once ImageFragment has the detection result, so waiting on it
        // waits for the upload.
        val image = Screens.await(what = "detected face") {
            screen.supportFragmentManager.fragments.filterIsInstance<ImageFragment>().firstOrNull()?.view
                ?.takeIf { it.findViewById<View>(R.id.buttonUse).isShown }
        }
        // The server's box (the centre square) is drawn as four corners of two segments each.
        assertEquals(8, image.findViewById<ConstraintLayout>(R.id.bboxContainer).children.count { it !is Guideline })
        // Left and come back to, the screen keeps the photo under review.
        controller.pause().stop().restart().start().resume()
        // After the lifecycle round trip, the fragment container must still hold ImageFragment.
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fragment_container) is ImageFragment)
        image.findViewById<View>(R.id.buttonUse).performClick()

        // Polls until the screen has called finish, which is when the result intent is set.
        Screens.await(what = "result") { screen.takeIf { it.isFinishing } }
        val result = shadowOf(screen).resultIntent
        // Result code 1 is Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(screen).resultCode)
        // faceId in the result names the row the screen saved.
        val face = face(result.getStringExtra("faceId")!!)
        assertEquals(listOf("v2"), face.versions)
        // The preview is the face cut out of the photo; the original is the photo taken.
        assertEquals(336 to 336, size(File(Uri.parse(face.imageUrl).path!!)))
        // The stored original keeps the captured size, 640 x 480, while the preview above is 336 x
        // 336.
        assertEquals(640 to 480, size(File(Uri.parse(face.originalImageUrl).path!!)))
        // Delivering the result to the profile against the original request is what closes the
        // chooser.
        shadowOf(profile).receiveResult(request.intent, 1, result)
        // Either no dialog or a hidden one counts as closed.
        Screens.await(what = "chooser closed") { chooser.takeIf { it.dialog == null || !it.dialog!!.isShowing } }
    }

    @Test
    fun selfieWithoutPermissionOrAUsableFaceShowsDialogsThenBecomesTheSelectedFace() {
        // No camera permission is granted here, so the screen first shows the permission dialog.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // Started plainly (as the skip-selfie sheet does), so the face becomes the selected one.
        val controller = Robolectric.buildActivity(NewImageActivity::class.java).setup()
        val screen = controller.get()
        // The dialog's positive button sends the user to the app's details page in Settings.
        dialog(R.string.camera_permission_dialog_title).ok()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:${app.packageName}"), settings.data)
        // Granted there, the camera opens on return.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The pause-to-resume round trip stands for coming back from Settings; with the permission
        // now granted, the camera opens.
        controller.pause().stop().restart().start().resume()

        // The server finds no face in a tiny photo; it answers the others' problems by code.
        val problems = listOf(
            null to R.string.camera_no_face_dialog_title,
            """{"error":{"code":1}}""" to R.string.camera_bad_quality_dialog_title,
            """{"error":{"code":2}}""" to R.string.camera_many_faces_dialog_title
        )
        // Trace: a null body queues no failure and sends a 40 x 40 photo, giving the no-face
        // dialog; a code 1 body gives bad quality, and code 2 gives many faces. Each dialog is
        // dismissed before the next capture.
        for ((body, title) in problems) {
            // The 412 with this body is queued for the next /add_image request only.
            if (body != null) server.failNext("/add_image", 412, body)
            capture(screen, photo(if (body == null) 40 else 640, if (body == null) 40 else 480))
            dialog(title).ok()
        }
        // No failure is queued any more, so this capture yields a usable face.
        capture(screen, photo(640, 480))
        Screens.await(what = "detected face") {
            screen.supportFragmentManager.fragments.filterIsInstance<ImageFragment>().firstOrNull()?.view?.findViewById<View>(R.id.buttonUse)
                ?.takeIf { it.isShown }
        }.performClick()
        // Polls until an activity has been started; with no caller set, it must be HomeActivity.
        val home = Screens.await(what = "home") { shadowOf(screen).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The only user face stored is the selected one, which also shows that none of the failed
        // captures were saved.
        assertEquals(listOf(app.prefs.selectedFaceId), faces().map { it.id })
    }

    @Test
    fun aCameraThatOpensOnlyAfterThePauseIsReleased() {
        // Permission is granted and a camera exists, so the screen tries to open it at once.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // opened is cleared so a camera from an earlier test cannot satisfy the final check.
        val opening = CountDownLatch(1).also { PhotoCamera.opening = it; PhotoCamera.opened = null }
        // setup() returns even though the camera constructor is blocked on the latch, so the open
        // is not on the main thread; pause runs while the open is still pending.
        Robolectric.buildActivity(NewImageActivity::class.java).setup().pause()
        // Cleared before the countdown, so any later construction does not wait.
        PhotoCamera.opening = null
        // Releasing the latch lets the constructor finish and set opened, after the screen has
        // already paused.
        opening.countDown()
        // Passes only if the screen releases a camera whose open finished after the pause.
        Screens.await(what = "camera released") { PhotoCamera.opened?.takeIf { it.isReleased } }
    }

    /** Adds a JPEG to the device's MediaStore, taken at [time]. */
    private fun deviceImage(bytes: ByteArray, time: Long) {
        // DATE_TAKEN is set so the gallery's order can be checked: the newest image comes first.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.DATE_TAKEN, time)
        }
        // insert returns the new row's Uri; the !! makes the test fail if the row was not created.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        // The JPEG bytes are written through the row's Uri, so the gallery can decode the image.
        app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
    }

    @Test
    fun withNoPickerOnTheDeviceTheGalleryListsItsImagesAndMakesAFaceFromThePickedOne() {
        // Read permission is granted up front, so the gallery lists images without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        deviceImage(photo(800, 600), 1000)
        deviceImage(photo(600, 900), 2000)
        val (profile, chooser) = chooserFromProfile()
        // No activity resolves ACTION_GET_CONTENT here, so the gallery button starts the app's own
        // ImageGalleryActivity.
        chooser.requireView().findViewById<View>(R.id.buttonGallery).performClick()
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(ImageGalleryActivity::class.java.name, request.intent.component!!.className)
        val gallery = Robolectric.buildActivity(ImageGalleryActivity::class.java, request.intent).setup().get()

        // Waits until both inserted images are bound in the grid.
        val grid = Screens.await(what = "images") { gallery.findViewById<RecyclerView>(R.id.recycler).takeIf { it.childCount == 2 } }
        // Child 0 is the image taken at 2000, the 600 x 900 one, as the size check on the original
        // confirms.
        grid.getChildAt(0).performClick()
        Screens.await(what = "face") { gallery.takeIf { it.isFinishing } }
        // RESULT_FIRST_USER (1) is the same success code the camera screen returns.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(gallery).resultCode)
        val face = face(shadowOf(gallery).resultIntent.getStringExtra("faceId")!!)
        assertEquals(600 to 900, size(File(Uri.parse(face.originalImageUrl).path!!)))
        shadowOf(profile).receiveResult(request.intent, 1, shadowOf(gallery).resultIntent)
        Screens.await(what = "chooser closed") { chooser.takeIf { it.dialog == null || !it.dialog!!.isShowing } }
    }

    @Test
    fun galleryGrantedInTheSettingsListsTheImagesOnReturn() {
        // No read permission is granted, so opening the gallery shows the permission dialog first.
        deviceImage(photo(800, 600), 1000)
        val controller = Robolectric.buildActivity(ImageGalleryActivity::class.java).setup()
        dialog(R.string.gallery_permission_dialog_title).ok()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The round trip stands for returning from Settings; the gallery then loads the single
        // image.
        controller.pause().stop().restart().start().resume()
        Screens.await(what = "images") { controller.get().findViewById<RecyclerView>(R.id.recycler).takeIf { it.childCount == 1 } }
    }

    /** Opens the crop screen on [bytes], picked with the device's picker from the profile's face chooser. */
    private fun crop(bytes: ByteArray): ImageCropActivity {
        // This intent is what the chooser resolves, so registering a ResolveInfo for it makes a
        // picker exist.
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        shadowOf(app.packageManager).addResolveInfoForIntent(pickIntent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "device.picker"; name = "Picker" }
        })
        // The content Uri is registered so that any read of it gets a fresh stream over bytes.
        val picked = Uri.parse("content://device.picker/photo")
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(bytes) }
        val (profile, chooser) = chooserFromProfile()
        chooser.requireView().findViewById<View>(R.id.buttonGallery).performClick()
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A RESULT_OK with the picked Uri leads the profile to start ImageCropActivity with it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        val request = shadowOf(profile).nextStartedActivityForResult
        assertEquals(ImageCropActivity::class.java.name, request.intent.component!!.className)
        val screen = Robolectric.buildActivity(ImageCropActivity::class.java, request.intent).setup().get()
        val view = screen.findViewById<CropImageView>(R.id.cropImageView)
        // dispatchTouchEvent returns true only once the view handles touches, which it does after
        // the image has loaded. That accepted ACTION_DOWN at x 500 also starts the drag that the
        // crop test continues.
        Screens.await(what = "image to crop") { view.takeIf { it.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 500f)) } }
        return screen
    }

    /**
     * y is always 500, and the down time equals the event time, so a move continues the gesture
     * started in crop().
     */
    private fun touch(action: Int, x: Float) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 500f, 0)

    @Test
    fun cropCutsThePickedImageWhereTheUserMovedItAndMakesTheFace() {
        // A 900 x 600 picture; the centred square crop has a side of 600, the shorter side.
        val screen = crop(photo(900, 600))
        // The crop starts as the centred square; a drag to the left moves it there.
        screen.findViewById<CropImageView>(R.id.cropImageView).dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100f))
        screen.findViewById<View>(R.id.buttonConfirm).performClick()
        Screens.await(what = "face") { screen.takeIf { it.isFinishing } }
        // Result code 1, as with the other face screens.
        assertEquals(1, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertTrue(result.getBooleanExtra("faceCropped", false))
        // The stored original is the cropped part, so its size shows the crop kept a full 600 x
        // 600 square after the drag.
        val original = BitmapFactory.decodeFile(Uri.parse(face(result.getStringExtra("faceId")!!).originalImageUrl).path)
        assertEquals(600 to 600, original.width to original.height)
    }

    @Test
    fun cropErrorsLetTheUserCropAgainOrEndTheScreenWhenTheServerIsBusy() {
        // 48 x 48 is too small for a face, so the first confirm gets the no-face dialog.
        val screen = crop(photo(48, 48))
        screen.findViewById<View>(R.id.buttonConfirm).performClick()
        dialog(R.string.camera_no_face_dialog_title).ok()
        // After that dialog the screen stays open with the crop view shown, so the user can crop
        // again.
        assertFalse(screen.isFinishing)
        assertTrue(screen.findViewById<View>(R.id.cropImageView).isShown)

        // A 500 with body busy gives the servers-busy dialog, and dismissing it finishes the
        // screen.
        server.failNext("/add_image", 500, "busy")
        screen.findViewById<View>(R.id.buttonConfirm).performClick()
        dialog(R.string.dialog_oops_servers_busy_title).ok()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun chooserListsTheFacesSelectsOneDeletesOneAfterAConfirmAndSelectsANewOne() {
        // Lets the updater's pending check complete before any face is stored, so the stored faces
        // meet only the steps the test drives.
        app.faceVersionUpdater.updates.await()
        // Face a has v2 and face b only v1; the chooser's dimming follows from this.
        stored("a", listOf("v2"))
        stored("b", listOf("v1"))
        app.prefs.isFirstAppRun = false
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // A promo asks for a face while none is selected.
        val promo = Screens.await(30_000, what = "promo") {
            // Only the resumed tab's list is searched, since other tab fragments may exist but not
            // be on screen.
            home.supportFragmentManager.fragments.filterIsInstance<HomeTabFragment>().firstOrNull { it.isResumed }?.view
                ?.findViewById<RecyclerView>(R.id.homeTabRecyclerView)?.children?.find { it.findViewById<View>(R.id.itemHomePromoImage) != null }
        }
        promo.performClick()
        val chooser = Screens.await(what = "face chooser") {
            home.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull()?.view
                ?.findViewById<LinearLayout>(R.id.facesContainer)?.takeIf { it.childCount == 2 }
        }
        // Faces lacking the promo's version are dimmed.
        assertEquals(1f, chooser.findViewWithTag<View>("a").alpha)
        // b lacks the promo's version, so it is drawn at 0.3 alpha while a stays opaque.
        assertEquals(0.3f, chooser.findViewWithTag<View>("b").alpha)

        val faceA = chooser.findViewWithTag<ViewGroup>("a").findViewById<View>(R.id.face)
        val down = SystemClock.uptimeMillis()
        // A down with no up: idling the main looper for a second runs past the long-press timeout,
        // which opens the remove dialog.
        faceA.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        dialog(R.string.dialog_choose_face_remove_title).ok()
        // The row's tag view disappears only after the deletion has gone through.
        Screens.await(what = "face a removed") { chooser.takeIf { it.findViewWithTag<View>("a") == null } }
        assertEquals(listOf("b"), faces().map { it.id })
        // Deleting the face also removes its storage directory.
        assertFalse(app.faceStorage.dir("a").exists())

        chooser.findViewWithTag<ViewGroup>("b").findViewById<View>(R.id.face).performClick()
        // A plain click selects the face at once, before any swap starts.
        assertEquals("b", app.prefs.selectedFaceId)
        // The promo's callback goes on to swap it with the chosen face.
        Screens.await(what = "promo swap") { shadowOf(home).nextStartedActivity }
    }

    @Test
    fun versionUpdaterReuploadsAnOldFaceAndDeletesOneWithoutAnOriginal() {
        // As in the chooser test, the updater's pending work finishes before faces are stored.
        app.faceVersionUpdater.updates.await()
        val old = stored("old", listOf("v1"))
        // This row has empty image fields, so it has no original to upload again.
        save(Face("lost", listOf("v1"), "", "", "", 1, 1, true))
        // The old face is selected, so the check below can show the selection moving to its new
        // id.
        app.prefs.selectedFaceId = "old"
        // Made as RefaceApp makes it at start: the server knows neither face, the one with no original is deleted.
        app.faceVersionUpdater = FaceVersionUpdater(app)
        // firstOrError takes the first deleted event, which must list only lost.
        val deleted = app.faceVersionUpdater.deletedEvents.firstOrError().await()
        assertEquals(listOf("lost"), deleted.map { it.id })

        // A swap brings its faces to the current version before it starts.
        val updated = app.faceVersionUpdater.checkVersionAndUploadFace(listOf("old")).singleOrError().await()
        assertEquals(listOf("v2"), updated.versions)
        // Only the updated face remains: the old id is replaced, and lost is already gone.
        assertEquals(listOf(updated.id), faces().map { it.id })
        assertEquals(updated.id, app.prefs.selectedFaceId)
        // The old face's files go with its old id, while the new original exists on disk.
        assertFalse(app.faceStorage.dir(old.id).exists())
        assertTrue(File(Uri.parse(updated.originalImageUrl).path!!).isFile)
    }

    @Test
    fun debugSettingsListTheFacesAndTheirMenuClearsVersionsRemovesTheOriginalAndDeletes() {
        app.faceVersionUpdater.updates.await()
        val file = File(app.cacheDir, "me.jpg").apply { writeBytes(photo(640, 480)) }
        // Adding the image on the server first gives a face id the server knows; single() requires
        // exactly one face found in the photo.
        val id = app.reface.addImage(file, true).await().faces.values.single().id
        // Storing the face under that id with v2 keeps the database and the server in agreement
        // for the version checks below.
        stored(id, listOf("v2"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.buttonDebug).performClick()
        val debug = Robolectric.buildActivity(DebugSettingsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // The first row of the list, or null while the list is not laid out yet.
        fun row() = debug.findViewById<RecyclerView>(R.id.debugFacesList)?.getChildAt(0)
        fun menu(item: Int) {
            row()!!.findViewById<View>(R.id.debugItemFaceMore).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The popup's listener is called directly with the item, so no popup click is
            // simulated.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        // Polls until the row shows the stored version list.
        Screens.await(what = "face row") { row()?.takeIf { it.findViewById<TextView>(R.id.debugItemFaceVersions).text == "versions: [v2]" } }

        menu(R.id.actionDebugItemFaceClearVersion)
        Screens.await(what = "versions cleared") { row()?.takeIf { it.findViewById<TextView>(R.id.debugItemFaceVersions).text == "versions: []" } }
        // Clearing reaches the server too: it now reports no versions for this id.
        assertEquals(mapOf(id to emptyList<String>()), app.reface.faceVersions(listOf(id)).await())

        menu(R.id.actionDebugItemFaceRemoveOriginal)
        // After removing the original, the row hides its original image view.
        Screens.await(what = "original removed") { row()?.takeIf { !it.findViewById<View>(R.id.debugItemFaceOriginalImage).isShown } }

        menu(R.id.actionDebugItemFaceDelete)
        // One item remains: the default Original row, which faces() leaves out.
        Screens.await(what = "only the Original row") { debug.findViewById<RecyclerView>(R.id.debugFacesList).adapter!!.takeIf { it.itemCount == 1 } }
        assertEquals(emptyList<Face>(), faces())
    }
}
