/*
 * RxJava BiFunction whose kind picks one of two transforms over lists of home content. Kind 0
 * takes a list and a Boolean and keeps, in order, the items whose audience allows that Boolean.
 * Kind 1 takes a Face and a list and maps each Promo, Banner or HomeCollection to its item model.
 * Both return a new ArrayList cast to R; any other kind throws NullPointerException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.BiFunction;

import video.reface.apA.data.Face;
import video.reface.apA.home.tab.items.itemModel.BannerItemModel;
import video.reface.apA.home.tab.items.itemModel.CollectionItemModel;
import video.reface.apA.home.tab.items.itemModel.PromoItemModel;
import video.reface.apA.reface.entity.Banner;
import video.reface.apA.reface.entity.HomeCollection;
import video.reface.apA.reface.entity.IHomeContent;
import video.reface.apA.reface.entity.Promo;

public final class FaceHomeItemsCombiner<T1, T2, R> implements BiFunction<T1, T2, R> {
    public final int kind;

    @Override // io.reactivex.functions.BiFunction
    public final R apply(T1 t1, T2 t2) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                // Kind 1 reads the list from t2 and the Face from t1, the reverse of kind 0, where
                // the list is t1.
                List<? extends IHomeContent> list = (List) t2;
                Face face = (Face) t1;
                ArrayList arrayList = new ArrayList();
                for (IHomeContent iHomeContent : list) {
                    Object itemModel = null;
                    if (iHomeContent instanceof Promo) {
                        // Only promo models get the Face; banner and collection models are built
                        // without it.
                        itemModel = new PromoItemModel(face, (Promo) iHomeContent);
                    } else if (iHomeContent instanceof Banner) {
                        itemModel = new BannerItemModel((Banner) iHomeContent);
                    } else if (iHomeContent instanceof HomeCollection) {
                        HomeCollection homeCollection = (HomeCollection) iHomeContent;
                        itemModel = new CollectionItemModel(homeCollection.getId(), 1, homeCollection);
                    }
                    // itemModel stays null for content of any other type, so it is skipped; for
                    // example [Promo, X, Banner] yields two models.
                    if (itemModel != null) {
                        arrayList.add(itemModel);
                    }
                }
                return (R) arrayList;
            }
            throw null;
        }
        // Unboxing throws NullPointerException if t2 is null.
        boolean booleanValue = ((Boolean) t2).booleanValue();
        List<? extends IHomeContent> list = (List) t1;
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (((IHomeContent) obj).getAudience().allowed(booleanValue)) {
                arrayList.add(obj);
            }
        }
        return (R) arrayList;
    }

    public FaceHomeItemsCombiner(int i) {
        this.kind = i;
    }
}
