package video.reface.apA.home.tab

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.Group
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.addTo
import unnamed.FaceHomeItemsCombiner
import video.reface.apA.BaseViewModel
import video.reface.apA.R
import video.reface.apA.data.Face
import video.reface.apA.home.FaceLoader
import video.reface.apA.home.LoadTabContentMapper
import video.reface.apA.home.SelectedFaceIdFilter
import video.reface.apA.home.SelectedFaceIdMapper
import video.reface.apA.home.tab.items.BannerItem
import video.reface.apA.home.tab.items.CollectionItem
import video.reface.apA.home.tab.items.ItemActionListener
import video.reface.apA.home.tab.items.LoaderItem
import video.reface.apA.home.tab.items.PromoItem
import video.reface.apA.home.tab.items.RowItem
import video.reface.apA.home.tab.items.SkeletonItem
import video.reface.apA.home.tab.items.SpacerItem
import video.reface.apA.home.tab.items.TitleItem
import video.reface.apA.home.tab.items.itemModel.BannerItemModel
import video.reface.apA.home.tab.items.itemModel.CollectionItemModel
import video.reface.apA.home.tab.items.itemModel.IItemModel
import video.reface.apA.home.tab.items.itemModel.PromoItemModel
import video.reface.apA.home.tab.items.mapper.HomeTabContentMapper
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.HomeCollectionLayoutType
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.reface.entity.IHomeContent
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.showSwapAds
import video.reface.apA.util.LiveEvent
import video.reface.apA.util.LiveResult

/**
 * One home tab page: its content as list items, and where a promo tap leads.
 */
class HomeTabViewModel(application: Application) : BaseViewModel(application) {

    lateinit var mapper: HomeTabContentMapper
    lateinit var tab: HomeTab
    lateinit var listener: ItemActionListener
    var initLoadLaunched = false

    val items = MutableLiveData<LiveResult<List<Group>>>()
    val swapPromo = LiveEvent<SwapPromoParams>()
    val showPickFace = LiveEvent<RunSwapPromoParams>()
    val showBlocked = LiveEvent<RunSwapPromoParams>()

    /**
     * True while the page is resumed; GIFs play only then.
     */
    val rootVisible = MutableLiveData<Boolean>()

    // The tab's item models, null until the first load. State is read and written on the main
    // thread only.
    private var models: List<IItemModel>? = null
    // Collections with more pages loaded, by collection id
    private val pages = HashMap<Long, CollectionItemModel>()
    private val loadingPages = HashSet<Long>()
    private val load = SerialDisposable().also { disposables.add(it) }
    private val rootVisibleObserver = Observer<Boolean> { render() }

    init {
        rootVisible.observeForever(rootVisibleObserver)
    }

    /**
     * Loads the tab's content again. The content is filtered by audience again whenever the
     * purchase state changes, and its promos get the selected face whenever the selection changes.
     */
    fun update() {
        if (models == null) render()
        pages.clear()
        val app = refaceApp()
        val content = app.reface.tabContent(tab.id)
            .map(LoadTabContentMapper)
            // The content goes to homeRepo.modules too, where the app warms up its promo banners.
            .doOnSuccess { app.homeRepo.modules.onNext(LiveResult.Success(it.filterNotNull())) }
            .toObservable()
        val allowed = Observable.combineLatest(
            content,
            app.billing.broPurchasedRx,
            FaceHomeItemsCombiner<List<IHomeContent?>, Boolean, List<IHomeContent>>(0)
        )
        val face = app.prefs.changes()
            .filter(SelectedFaceIdFilter())
            .startWith("selected_face_id")
            .map(SelectedFaceIdMapper(app.faceRepo))
            .switchMap(FaceLoader(app.faceRepo))
        load.set(
            Observable.combineLatest(
                face,
                allowed,
                FaceHomeItemsCombiner<Face, List<IHomeContent>, List<IItemModel>>(1)
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    models = it
                    render()
                }, {
                    sentryError(javaClass.simpleName, "loading tab ${tab.id}", it)
                    items.value = LiveResult.Failure(it)
                })
        )
    }

    /**
     * Called when a collection's loader item is shown: loads its next page. Calls while a page is
     * on its way are ignored.
     */
    fun collectionScrolled(collectionId: Long, type: HomeCollectionItemType) {
        val model = pages[collectionId]
            ?: models?.filterIsInstance<CollectionItemModel>()?.find { it.id == collectionId }
            ?: return
        if (!loadingPages.add(collectionId)) return
        val page = model.currentPage + 1
        refaceApp().reface.collection(collectionId, page, type)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loadingPages.remove(collectionId) }
            .subscribe({
                val collection = model.collection.copy(items = model.collection.items + it)
                pages[collectionId] = CollectionItemModel(collectionId, page, collection)
                render()
            }, {
                sentryError(javaClass.simpleName, "loading collection $collectionId page $page", it)
            })
            .addTo(disposables)
    }

    /**
     * With no face selected the face chooser opens first (it calls back here once a face is
     * chosen). The pre-ad dialog shows under the same rule as on the other swap screens; its ad
     * button calls back here. Otherwise the promo swap starts, with ads when they are due.
     */
    fun promoClicked(params: RunSwapPromoParams) {
        val app = refaceApp()
        if (app.prefs.selectedFaceId == "") {
            showPickFace.value = params
        } else if (app.showSwapAds() && !app.prefs.blockerDialogShown &&
            app.prefs.promoAndGifSwapsCount == app.config.adsFreeRefacesCount.toInt() &&
            app.config.showPreAdPopup
        ) {
            showBlocked.value = params
        } else {
            swapPromo.value = SwapPromoParams(params.promo, app.showSwapAds())
        }
    }

    /**
     * Skeleton until the first load. A "waterfall_v" collection fills the page's own grid; a
     * "waterfall_h" or "row" one scrolls sideways inside one item. A loader item ends a collection
     * while pages are left.
     */
    private fun render() {
        val models = models
        if (models == null) {
            items.value = LiveResult.Success(listOf(SkeletonItem))
            return
        }
        val visible = rootVisible.value == true
        val groups = ArrayList<Group>()
        for (model in models) {
            when (model) {
                is PromoItemModel -> groups.add(PromoItem(model, listener))
                is BannerItemModel -> groups.add(BannerItem(model, listener))
                is CollectionItemModel -> groups.addAll(collectionItems(pages[model.id] ?: model, visible))
            }
        }
        // Keeps the last items clear of the navigation bar
        groups.add(SpacerItem(R.dimen.home_tab_bottom_space))
        items.value = LiveResult.Success(groups)
    }

    private fun collectionItems(model: CollectionItemModel, visible: Boolean): List<Group> {
        val collection = model.collection
        val orientation = if (collection.layout == HomeCollectionLayoutType.VERTICAL) {
            RecyclerView.VERTICAL
        } else {
            RecyclerView.HORIZONTAL
        }
        val subItems = ArrayList<Group>()
        collection.items.mapTo(subItems) {
            mapper.createCollectionItem(collection.id, collection.title, it, orientation, listener, visible)
        }
        if (model.currentPage < collection.pages) {
            subItems.add(LoaderItem(collection.id, collection.itemType, listener))
        }
        val title = TitleItem(collection.title)
        return when (collection.layout) {
            HomeCollectionLayoutType.VERTICAL -> listOf<Group>(title) + subItems
            HomeCollectionLayoutType.HORIZONTAL -> listOf(
                title,
                CollectionItem(
                    collection.id, collection.title, mapper.viewPool, subItems, true,
                    mapper.scrollStateHolder, visible
                )
            )
            HomeCollectionLayoutType.ROW -> listOf(
                title,
                RowItem(
                    collection.id, collection.title, mapper.viewPool, subItems, true,
                    mapper.scrollStateHolder, visible
                )
            )
        }
    }

    override fun onCleared() {
        rootVisible.removeObserver(rootVisibleObserver)
        super.onCleared()
    }
}
