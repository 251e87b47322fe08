/*
 * Error consumer for a StarViewModel target that reports a failure through sentryError under
 * StarViewModel.TAG. The message carries the gif's id and the throwable's string form; kind 0
 * reports a delete failure, kind 1 a save failure, and other kinds throw NullPointerException.
 */
package unnamed;

import io.reactivex.functions.Consumer;

import video.reface.apA.RefaceAppKt;
import video.reface.apA.swap.StarViewModel;

public final class StarErrorConsumer<T> implements Consumer<Throwable> {
    public final int kind;
    public final Object target;

    @Override // io.reactivex.functions.Consumer
    public final void accept(Throwable th) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                RefaceAppKt.sentryError(StarViewModel.TAG,
                        "error saving star " + ((StarViewModel) this.target).getGif().getId() + " " + th + " }");
                return;
            }
            throw null;
        }
        RefaceAppKt.sentryError(StarViewModel.TAG,
                "error deleting star " + ((StarViewModel) this.target).getGif().getId() + " " + th + " }");
    }

    public StarErrorConsumer(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
