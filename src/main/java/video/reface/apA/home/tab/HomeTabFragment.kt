/*
 * Shows one home-screen tab as a two-column staggered grid fed by a HomeTabViewModel, and turns
 * taps on its items into analytics events and launches of swap, promo or browser screens. onCreate
 * wires the model with the tab argument, a content mapper taken from the host activity, and this
 * fragment as its item listener; onViewCreated attaches the list and observes four model streams.
 * The first load runs in onResume, only while this tab is selected and only once per model.
 * Face-chooser and blocker dialogs report back through callback ids registered with the host
 * HomeActivity, and both can end in model.promoClicked.
 */
package video.reface.apA.home.tab

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xwray.groupie.Group
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import video.reface.apA.R
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.analytics.data.ImageEventData
import video.reface.apA.analytics.data.PromoEventData
import video.reface.apA.breadcrumb
import video.reface.apA.data.Gif
import video.reface.apA.data.Image
import video.reface.apA.dialogRetry
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.facechooser.FaceChooserFragment
import video.reface.apA.grid.SpacingItemDecoration
import video.reface.apA.logEvent
import video.reface.apA.home.HomeActivity
import video.reface.apA.home.tab.items.ItemActionListener
import video.reface.apA.observe
import video.reface.apA.promo.PromoActivity
import video.reface.apA.reface.entity.Banner
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.reface.entity.ICollectionItem
import video.reface.apA.reface.entity.Promo
import video.reface.apA.refaceApp
import video.reface.apA.swap.BlockerDialog
import video.reface.apA.swap.ImageSwapPrepareActivity
import video.reface.apA.swap.SwapPrepareActivity
import video.reface.apA.util.ExceptionMapper
import video.reface.apA.util.LiveResult

class HomeTabFragment : Fragment(R.layout.fragment_home_tab), ItemActionListener {
    private lateinit var modelProvider: ViewModelProvider
    /**
     * Set in onCreate; touching it earlier throws, since it is lateinit.
     */
    lateinit var model: HomeTabViewModel
    /**
     * Built once in onCreate and reused by every view this fragment creates, which is why
     * onDestroyView detaches it.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager

    private val adapter = GroupAdapter<GroupieViewHolder>()

    /**
     * Read from the arguments on every access; throws if the arguments or the "tab" entry are
     * missing, or if the entry is not a HomeTab.
     */
    val tab: HomeTab
        get() {
            val arg = requireArguments()
            val result = arg.getParcelable<Parcelable>("tab")
            return checkNotNull(result) as HomeTab
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        modelProvider = ViewModelProvider(this)
        // The store key is this fragment's id as text, so each fragment id gets its own model
        // instance instead of the single default per class.
        model = modelProvider[id.toString(), HomeTabViewModel::class.java]

        layoutManager = object : StaggeredGridLayoutManager(
            2,
            RecyclerView.VERTICAL
        ) {
            // With auto-measure off, the RecyclerView measures itself through the layout manager's
            // own onMeasure instead of laying out children first to find its size.
            override fun isAutoMeasureEnabled() = false
        }

        // The host activity must implement IContentMapperProvider, or this cast throws.
        val contentMapper = (requireActivity() as IContentMapperProvider).contentMapper
        model.mapper = contentMapper
        model.tab = tab
        model.listener = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recycler = requireView().findViewById<RecyclerView>(R.id.homeTabRecyclerView)
        val spacing = recycler.resources.getDimensionPixelOffset(R.dimen.grid_spacing)
        // The 2 matches the span count of the layout manager above.
        recycler.addItemDecoration(
            SpacingItemDecoration(2, spacing)
        )
        recycler.adapter = adapter
        recycler.layoutManager = layoutManager
        // Views recycled from the pool the host activity provides, so tabs can reuse one another's
        // item views.
        recycler.setRecycledViewPool((requireActivity() as ITabViewPoolProvider).viewPoolProvider)

        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.homeTabRefresh)
        refresh.setOnRefreshListener {
            model.update()
        }

        // Each stream is delivered through the shared observe helper; dialogs and screens open
        // only in response to model events.
        observe(model.items, ::updateItems)
        observe(model.swapPromo, ::swapPromo)
        observe(model.showPickFace, ::showFaceChooserDialog)
        observe(model.showBlocked, ::showBlockingDialog)
    }

    override fun onDestroyView() {
        // The layout manager outlives the view, so it leaves the old list for the next one.
        requireView().findViewById<RecyclerView>(R.id.homeTabRecyclerView).layoutManager = null
        super.onDestroyView()
    }

    private fun updateItems(result: LiveResult<List<Group>>) {
        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.homeTabRefresh)
        // Cleared for every result, so a failure also stops the pull-to-refresh spinner; results
        // other than success or failure change nothing else.
        refresh.isRefreshing = false
        when (result) {
            is LiveResult.Success -> {
                // Groupie diffs the new groups against the shown ones, with move detection
                // switched on by the true flag.
                adapter.update(result.value, true)
            }
            is LiveResult.Failure -> {
                // Retrying repeats the same model.update the refresh gesture uses, so its result
                // comes back through this method.
                requireActivity().dialogRetry(ExceptionMapper.toMessage(result.exception)) {
                    model.update()
                }
            }
            else -> {}
        }
    }

    private fun swapPromo(promoParams: SwapPromoParams) {
        val promo = promoParams.promo
        val showAds = promoParams.showAds
        val intent = Intent(activity, PromoActivity::class.java).apply {
            putExtra("video.reface.apA.PROMO_ID", promo.id)
            putExtra("video.reface.apA.PROMO_TITLE", promo.title)
            putExtra("video.reface.apA.PROMO_EVENT_DATA", promo.toEventData())
            putExtra("video.reface.apA.VIDEO_ID", promo.videoId)
            putExtra("video.reface.apA.UGC_AUTHOR", promo.author)
            putParcelableArrayListExtra("video.reface.apA.PROMO_PERSONS", promo.persons)
            // Passed straight through from the params the model emitted.
            putExtra("SHOW_ADS", showAds)
        }
        requireActivity().startActivity(intent)
    }

    /**
     * Source names the tab, so a tab titled "Trending" yields "homepage_Trending".
     */
    fun Promo.toEventData() = PromoEventData(
        id = id.toString(),
        title = title,
        source = "homepage_${tab.title}",
        createBy = "reface_ai"
    )

    /**
     * The chosen face id is ignored; picking a face just reruns promoClicked with the same params.
     */
    private fun showFaceChooserDialog(params: RunSwapPromoParams) {
        showFaceChooser(
            params.promo.toEventData()
        ) { model.promoClicked(params) }
    }

    /**
     * Watching an ad in the blocker dialog reruns the same promo request.
     */
    private fun showBlockingDialog(params: RunSwapPromoParams) {
        val listener = object : BlockerDialog.Listener {
            override fun onAd() {
                model.promoClicked(params)
            }
        }

        val dialog = BlockerDialog()
        dialog.arguments = bundleOf(
            "previous_screen" to "ads",
            "callback_id" to (activity as HomeActivity).callbackRegistry.register(listener)
        )
        dialog.show(
            childFragmentManager,
            BlockerDialog.TAG
        )
    }

    override fun onResume() {
        super.onResume()
        // Marks the tab visible to the model; onPause sets it back to false.
        model.rootVisible.setValue(true)

        val position = requireArguments().getInt("position")
        val tabShownListener = activity as? OnTabShownListener
        // Tabs resumed while not selected skip loading; the first time a tab resumes while
        // selected, it loads once, and initLoadLaunched blocks repeats while the model lives.
        if (tabShownListener?.isTabSelected(position) == true) {
            if (!model.initLoadLaunched) {
                model.update()
                model.initLoadLaunched = true
            }
        }

        // Posted to the view's queue so onTabShown runs after the current pass; nothing runs if
        // there is no view.
        view?.post {
            (activity as? OnTabShownListener)?.onTabShown(position)
        }
    }

    override fun onPause() {
        // Cleared before super.onPause so the model sees the tab hidden as the pause begins.
        model.rootVisible.setValue(false)
        super.onPause()
    }

    override fun onCollectionScrolled(
        collectionId: Long,
        type: HomeCollectionItemType
    ) {
        model.collectionScrolled(collectionId, type)
    }

    override fun onPromoClick(params: RunSwapPromoParams) {
        // Logged before the model decides whether to swap, ask for a face or show the blocker.
        refaceApp().analyticsDelegate.defaults.logEvent("promo_reface_tap", params.promo.toEventData())
        model.promoClicked(params)
    }

    override fun onBannerClick(banner: Banner) {
        refaceApp().analyticsDelegate.defaults.logEvent(
            "banner_tap",
            "source" to "homepage_${tab.title}",
            "banner_id" to banner.id,
            "banner_title" to banner.title,
            "anchor_url" to banner.anchorUrl,
            "image_url" to banner.imageUrl
        )
        // Opens the banner's anchor URL with any app that handles ACTION_VIEW.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.anchorUrl)).apply {
            putExtra("SOURCE_EXTRA", "home_page_banner")
        })
    }

    override fun onCollectionItemClick(collectionId: Long, collectionName: String, item: ICollectionItem) {
        // Each branch logs a breadcrumb and an analytics event and builds its intent; any item
        // that is neither Gif nor Image gives null, which returns early with nothing logged or
        // launched.
        val intent = when (item) {
            is Gif -> {
                breadcrumb(
                    HomeTabFragment::class.java.simpleName,
                    "gif clicked id %s".format(item.id)
                )
                val eventData = GifEventData(
                    id = item.id.toString(),
                    gifSource = "homepage_${tab.title}",
                    gifCategoryTitle = collectionName,
                    gifCategoryId = collectionId.toString()
                )
                refaceApp().analyticsDelegate.defaults.logEvent("gif_tap", eventData)
                Intent(activity, SwapPrepareActivity::class.java).apply {
                    putExtra("video.reface.apA.GIF", item)
                    putExtra("GIF_EVENT_DATA", eventData)
                }
            }
            is Image -> {
                breadcrumb(
                    HomeTabFragment::class.java.simpleName,
                    "image clicked id %s".format(item.id)
                )
                val eventData = ImageEventData(
                    item.imageId,
                    "homepage_${tab.title}",
                    item.imageTitle
                )
                refaceApp().analyticsDelegate.defaults.logEvent("image_tap", eventData)
                Intent(activity, ImageSwapPrepareActivity::class.java).apply {
                    putExtra("video.reface.apA.IMAGE", item)
                    putExtra("IMAGE_EVENT_DATA", eventData)
                }
            }
            else -> null
        } ?: return

        // Added after the branch, so both Gif and Image launches carry it.
        intent.putExtra("source", "doublicat")
        activity?.startActivity(intent)
    }

    override fun onFaceChangeClickListener(promo: Promo) {
        // With no listener, the chooser opens only to change the selected face, and no callback is
        // registered.
        showFaceChooser(promo.toEventData(), null)
    }

    fun showFaceChooser(data: PromoEventData, listener: ((String) -> Unit)?) {
        // Wraps the lambda so the dialog can call back through the registry; stays null when no
        // lambda is given.
        val faceChosenListener = listener?.let {
            object : FaceChooserFragment.Listener {
                override fun onFaceChosen(faceId: String) {
                    listener.invoke(faceId)
                }
            }
        }
        val dialog = FaceChooserDialog()
        val args = bundleOf(
            "target_version" to refaceApp().config.faceVersions.promo,
            "highlight_face_id" to refaceApp().prefs.selectedFaceId,
            "event_data" to data.toMap() + ("source" to "promo")
        )
        // callback_id is put in only when a listener exists, so the dialog can tell a
        // pick-and-swap request from a plain face change.
        if (faceChosenListener != null) {
            args.putAll(
                bundleOf(
                    "callback_id" to (activity as HomeActivity).callbackRegistry.register(faceChosenListener)
                )
            )
        }
        dialog.arguments = args
        dialog.show(
            requireActivity().supportFragmentManager,
            null
        )
    }
}
