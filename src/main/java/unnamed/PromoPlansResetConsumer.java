package unnamed;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.functions.Consumer;

import video.reface.apA.billing.PromoPlansViewModel;

public final class PromoPlansResetConsumer<T> implements Consumer<Throwable> {
    public final int kind;
    public final Object target;

    @Override // io.reactivex.functions.Consumer
    public final void accept(Throwable th) {
        // The throwable is ignored by both kinds. Kind 0 posts null to a MutableLiveData target.
        // Kind 1 deletes the result file. Other kinds throw NullPointerException.
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ((PromoPlansViewModel) this.target).getResultFile().delete();
            } else {
                throw null;
            }
        } else {
            ((MutableLiveData) this.target).postValue(null);
        }
    }

    public PromoPlansResetConsumer(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
