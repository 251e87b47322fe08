package unnamed;

import android.content.DialogInterface;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function1;

import video.reface.apA.share.ShareViewModel;
import video.reface.apA.share.Sharer;

/**
 * Format buttons of a Sharer save dialog: kind 0 saves as GIF, kind 1 as MP4. Both pass the same
 * data and callback to doSave. The dialog and the button index are ignored.
 */
public final class SaveFormatListener implements DialogInterface.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object sharer;
    public final Object data;
    public final Object callback;

    public SaveFormatListener(int i, Object obj, Object obj2, Object obj3) {
        this.kind = i;
        this.sharer = obj;
        this.data = obj2;
        this.callback = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        Object obj = this.sharer;
        Object obj2 = this.data;
        Object obj3 = this.callback;
        switch (i) {
            case 0:
                ((Sharer) obj).doSave((LiveData) obj2, ShareViewModel.Format.GIF, (Function1) obj3);
                return;
            case 1:
                ((Sharer) obj).doSave((LiveData) obj2, ShareViewModel.Format.MP4, (Function1) obj3);
                return;
            default:
                throw null;
        }
    }
}
