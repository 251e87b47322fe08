/*
 * Dialog buttons that pick an export format: kind 0 saves as GIF and kind 1 as MP4. Both pass the
 * same stored LiveData and result callback to Sharer.doSave. The three objects must be a Sharer, a
 * LiveData and a Function1, or the casts throw ClassCastException.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function1;

import video.reface.apA.share.ShareViewModel;
import video.reface.apA.share.Sharer;

public final class SaveFormatListener implements DialogInterface.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object sharer;
    public final Object data;
    public final Object callback;

    public SaveFormatListener(int kind, Object sharer, Object data, Object callback) {
        this.kind = kind;
        this.sharer = sharer;
        this.data = data;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        switch (i) {
            // The format passed to doSave is the only difference between the kinds.
            case 0:
                ((Sharer) sharer).doSave((LiveData) data, ShareViewModel.Format.GIF, (Function1) callback);
                return;
            case 1:
                ((Sharer) sharer).doSave((LiveData) data, ShareViewModel.Format.MP4, (Function1) callback);
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
