/*
 * Deletes stored image data for one face, and the kind decides how much. Kind 0 removes the single
 * file at the face's imageUrl path, and kind 1 removes the face's whole storage directory. The
 * owner must be a FaceVersionUpdater and the face a Face, and call returns Unit once the deletion
 * step has run.
 */
package unnamed;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.io.FilesKt;

import video.reface.apA.data.Face;
import video.reface.apA.data.FaceImageStorage;
import video.reface.apA.facechooser.FaceVersionUpdater;

public final class FaceImageDeleteTask<V> implements Callable<Object> {
    // Selects which of the merged tasks this instance runs.
    public final int kind;
    public final Object owner;
    public final Object face;

    public FaceImageDeleteTask(int kind, Object owner, Object face) {
        this.kind = kind;
        this.owner = owner;
        this.face = face;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                FaceImageStorage faceImageStorage = ((FaceVersionUpdater) this.owner).faceStorage;
                String imageUrl = ((Face) this.face).imageUrl;
                // Kind 0 never uses the storage, but a null faceStorage still throws
                // NullPointerException here before any file is touched.
                Objects.requireNonNull(faceImageStorage);
                File file = new File(imageUrl);
                // A missing file is not an error, and the boolean from delete is not checked; the
                // task returns Unit either way.
                if (file.exists()) {
                    file.delete();
                    break;
                }
                break;
            case 1:
                FaceImageStorage faceImageStorage2 = ((FaceVersionUpdater) this.owner).faceStorage;
                String id = ((Face) this.face).id;
                Objects.requireNonNull(faceImageStorage2);
                // deleteRecursively removes the directory and everything under it, and its boolean
                // result is ignored.
                FilesKt.deleteRecursively(faceImageStorage2.dir(id));
                break;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
        return Unit.INSTANCE;
    }
}
