/*
 * Runs the home screen: a ViewPager2 of tab pages built from HomeViewModel's tab list, with a
 * skeleton while tabs load and a retry dialog if loading fails. The activity gives its pages one
 * shared RecycledViewPool, and a ScrollStateHolder that it saves in onSaveInstanceState and
 * rebuilds in onCreate. Deep links in the launch intent or in later intents are turned into tab
 * switches or subscription screens through the model's LiveData. On resume it may show a rating
 * dialog, and each shown tab starts the first load of its neighbouring pages. scrollStateHolder
 * must be set before the content mapper is first used, and modelProvider before model is first
 * read.
 */
package video.reface.apA.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.android.synthetic.main.activity_home.*
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.billing.BuyActivity
import video.reface.apA.dialogRetry
import video.reface.apA.home.tab.HomeTabFragment
import video.reface.apA.home.tab.IContentMapperProvider
import video.reface.apA.home.tab.ITabViewPoolProvider
import video.reface.apA.home.tab.OnTabShownListener
import video.reface.apA.home.tab.items.mapper.HomeTabContentMapper
import video.reface.apA.logEvent
import video.reface.apA.observe
import video.reface.apA.onboarding.OnboardingActivity
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.refaceApp
import video.reface.apA.swap.DeleteFaceDialog
import video.reface.apA.util.CallbackRegistry
import video.reface.apA.util.ExceptionMapper
import video.reface.apA.util.HasCallbackRegistry
import video.reface.apA.util.LiveResult
import video.reface.apA.util.SimpleOnTabSelectedListener

class HomeActivity : BaseActivity(), HasCallbackRegistry, IContentMapperProvider, ITabViewPoolProvider,
    OnTabShownListener {

    companion object {
        /**
         * Lower bound for the neighbour index worked out in onTabShown.
         */
        const val ZERO_INDEX = 0
    }

    /**
     * Exposed through HasCallbackRegistry.
     */
    override val callbackRegistry = CallbackRegistry()

    /**
     * Set in onCreate once the pager adapter exists, so tabChangeListener and the other lookups by
     * position use the same list as the pager.
     */
    lateinit var tabsAdapter: HomeTabsAdapter
    lateinit var modelProvider: ViewModelProvider
    /**
     * One pool shared by every tab page's RecyclerView, so item views can be reused across tabs.
     */
    val viewPool = RecyclerView.RecycledViewPool()
    lateinit var scrollStateHolder: ScrollStateHolder

    /**
     * Looks up the selected tab's title by its position in the adapter list and logs it as a tab
     * open.
     */
    private val tabChangeListener = object : SimpleOnTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val homeTab = tabsAdapter.list[tab.position]
            analyticsDelegate.defaults.logEvent("homepage_tab_open", "tab_name" to homeTab.title)
        }
    }

    /**
     * Built on first use with the pool and scrollStateHolder, so it must not be read before
     * onCreate sets scrollStateHolder. NONE skips locking, so it is only safe from the main
     * thread.
     */
    private val homeTabContentMapper: HomeTabContentMapper by lazy(LazyThreadSafetyMode.NONE) {
        HomeTabContentMapper(viewPool, scrollStateHolder)
    }

    override fun getContentMapper(): HomeTabContentMapper {
        return homeTabContentMapper
    }

    override fun getViewPoolProvider(): RecyclerView.RecycledViewPool {
        return viewPool
    }

    /**
     * Compares against the pager's current item, so it answers for the page on screen, not for the
     * tab layout.
     */
    override fun isTabSelected(index: Int): Boolean {
        val selectedTabIndex = homeViewPager.currentItem
        return selectedTabIndex == index
    }

    /**
     * Needs modelProvider, which onCreate sets just before the first observe reads model.
     */
    val model by lazy(LazyThreadSafetyMode.NONE) {
        modelProvider.get(HomeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Made before super.onCreate restores the tab pages, with the scroll states saved below.
        scrollStateHolder = ScrollStateHolder(savedInstanceState?.getBundle("scroll_state_bundle"))
        super.onCreate(savedInstanceState)

        // Onboarding opens on top of this screen, but setup below still runs, so home is ready
        // underneath.
        if (refaceApp().prefs.shouldShowOnboarding && !refaceApp().billing.broPurchased) {
            startActivity(Intent(this, OnboardingActivity::class.java))
        }

        setContentView(R.layout.activity_home)

        val homeTabsAdapter = HomeTabsAdapter(supportFragmentManager, lifecycle)
        homeViewPager.adapter = homeTabsAdapter

        // Uses the local adapter, because tabsAdapter is only set after this mediator is attached.
        TabLayoutMediator(homeTabLayout, homeViewPager) { tab, position ->
            tab.text = homeTabsAdapter.list[position].title
        }.attach()

        tabsAdapter = homeTabsAdapter

        modelProvider = ViewModelProvider(this)
        observe(model.tabs, ::updateTabs)
        observe(model.tabChange, ::tabChange)
        observe(model.openSubscriptionById) {
            startActivity(BuyActivity.createIntent(this, it.second, subscriptionId = it.first))
        }

        observe(model.openSubscriptionByRemoteConfigKey) {
            startActivity(BuyActivity.createIntent(this, it.second, configId = it.first))
        }

        // Shows the dialog, then tells the model it has been shown.
        model.faceDeleted.observe(this) {
            DeleteFaceDialog().show(supportFragmentManager, DeleteFaceDialog.TAG)
            model.saveShowFaceDeletedDialog()
        }

        // Handles a deep link carried by the launch intent. Later links arrive through
        // onNewIntent.
        checkDeepLinks(intent)
    }

    private fun updateTabs(result: LiveResult<List<HomeTab>>) {
        // While loading, only the skeleton is visible.
        if (result is LiveResult.Loading) {

            homeViewPager.visibility = View.GONE
            homeTabLayout.visibility = View.GONE
            homeSkeleton.visibility = View.VISIBLE

        } else if (result is LiveResult.Success) {
            // Keeps every tab page alive off screen, so switching tabs does not recreate pages. The
            // pager takes no limit below one, and an empty list has none to keep.
            homeViewPager.offscreenPageLimit = result.value.size.coerceAtLeast(1)

            // Removed while the pages are updated, so any tab selection the update causes is not
            // logged as a user opening a tab.
            homeTabLayout.removeOnTabSelectedListener(tabChangeListener)

            //then update the content of pages
            tabsAdapter.diffAndUpdate(result.value)

            homeViewPager.visibility = View.VISIBLE
            // A single tab (or none) needs no tab strip, so only two or more tabs show it.
            homeTabLayout.visibility = if (result.value.size <= 1) View.GONE else View.VISIBLE
            homeSkeleton.visibility = View.GONE

            homeTabLayout.addOnTabSelectedListener(tabChangeListener)

        } else if (result is LiveResult.Failure) {
            // The retry action asks the model to load the tabs again, which sends a new result
            // back through updateTabs.
            dialogRetry(ExceptionMapper.toMessage(result.exception)) {
                model.refreshTabs()
            }
        }
    }

    private fun tabChange(index: Int) {
        // Index comes from model.tabChange, which the tab deep link feeds.
        homeViewPager.setCurrentItem(index)
    }

    //-------region Deep links-----
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkDeepLinks(intent)
    }

    /**
     * Each link pattern is tried on its own, so one uri can start more than one action. The intent
     * extras go with the subscription id or key to BuyActivity.
     */
    fun checkDeepLinks(intent: Intent?) {
        val uri = intent?.data
        val data = intent?.extras
        if (uri != null) {
            with(model) {
                //home tabs deeplink
                val tab = DeepLinksHelper.findLinkValue(uri.toString(), "//main/tabs/(.*)")
                if (tab != null) {
                    // The tab stream is read on the io scheduler and debounced by 100 ms, so only
                    // the last value of a burst is used. Its subscription goes into disposables,
                    // and errors go to TabLoadErrorHandler.
                    refaceApp().homeRepo.tabs
                        .subscribeOn(Schedulers.io())
                        .filter(SuccessResultFilter)
                        .map(SuccessCastMapper)
                        .map(SuccessValueMapper)
                        .map(SlugIndexMapper(tab))
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .filter(IndexFoundFilter)
                        .doOnNext(TabChangePoster(this))
                        .subscribeBy(onError = TabLoadErrorHandler(this)).addTo(disposables)
                }
                //--end

                val subcriptionId = DeepLinksHelper.findLinkValue(uri.toString(), "//subscription/(.*)")
                if (subcriptionId != null) {
                    // postValue lets the observer set up in onCreate open BuyActivity with this id
                    // and the extras.
                    openSubscriptionById.postValue(subcriptionId to data)
                }

                val remoteConfigKey = DeepLinksHelper.findLinkValue(uri.toString(), "//main/subscription/(.*)")

                if (remoteConfigKey != null) {
                    openSubscriptionByRemoteConfigKey.postValue(remoteConfigKey to data)
                }
            }
        }
    }
    //---endregion-----

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the dialog is built, so each new successful swap shows the
        // dialog at most once.
        if (refaceApp().newSuccessfulSwapInSession) {
            refaceApp().newSuccessfulSwapInSession = false
            // Holds the last star rating, so the feedback form listener can log it with the text.
            val selectedStar = AtomicInteger()
            RatingDialog.Builder(this).apply {
                threshold(4f)
                session(20)
                positiveButtonText(getString(R.string.rate_us_not_now))
                negativeButtonText(getString(R.string.rate_us_never))
                formCancelText(getString(R.string.rate_us_cancel))
                formSubmitText(getString(R.string.rate_us_submit))
                ratingBarColor(R.color.colorYellow)
                positiveButtonTextColor(R.color.colorMaterialButton)
                negativeButtonTextColor(R.color.colorMaterialButton)
                onRatingChanged(object : RatingDialog.Builder.RatingDialogListener {
                    override fun onRatingSelected(rating: Float, thanksForFeedback: Boolean) {
                        selectedStar.set(rating.toInt())
                        analyticsDelegate.defaults.logEvent(
                            "rate_us_tapped",
                            "rate_us_source" to "home",
                            "rate_us_value" to rating.toInt()
                        )
                    }
                })
                onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                    override fun onFormSubmitted(feedback: String) {
                        // Logs no more than 100 characters: 250 characters of feedback keep the
                        // first 100, and 30 characters are kept whole.
                        val feedbackSubstring =
                            feedback.substring(0, Math.min(100, feedback.length))
                        analyticsDelegate.defaults.logEvent(
                            "rate_us_feedback",
                            "rate_us_source" to "home",
                            "rate_us_value" to selectedStar.get(),
                            "rate_us_feedback_text" to feedbackSubstring
                        )
                    }
                })
            }.build().apply {
                // Logged when the dialog really appears, not when it is built.
                setOnShowListener {
                    analyticsDelegate.defaults.logEvent(
                        "rate_us_shown",
                        "rate_us_source" to "home"
                    )
                }
            }.show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        // Each scroll state is stored under its own key in a nested bundle, which onCreate reads
        // back under the same name.
        scrollStateHolder.scrollStates.forEach { (key, state) ->
            bundle.putParcelable(key, state)
        }

        outState.putBundle("scroll_state_bundle", bundle)
    }

    /**
     * Called when a tab is shown.
     *
     * Launches the initial load of the neighbouring tabs
     * that haven't been loaded yet.
     */
    override fun onTabShown(index: Int) {

        /**
         * Create a set of items we should update
         */
        val positionsToUpdate = linkedSetOf<Int>()
        //we add next and previous indexes of the selected position
        //to avoid an indexOutOfBounds we use Math.min/max
        //we update tabs BEFORE the current index
        positionsToUpdate.add(Math.max(ZERO_INDEX, index - 1))
        //we update tabs AFTER the current index
        positionsToUpdate.add(Math.min((homeViewPager.adapter?.itemCount ?: Int.MAX_VALUE) - 1, index + 1))

        // Pages are picked from the fragment manager's list by position.
        val homeTabFragments = supportFragmentManager.fragments
            .filterIsInstance(HomeTabFragment::class.java)

        // Positions past the fragment count are dropped, and the initLoadLaunched flag makes each
        // page start its first load only once. With five tabs and index 0, the set is {0, 1}, so
        // the shown page itself is included. With index 2 it is {1, 3}. If the pager has no
        // adapter, the upper bound is just index + 1.
        positionsToUpdate
            .filter { it < homeTabFragments.size }
            .map { homeTabFragments[it] }
            .forEach {
                with(it.model) {
                    if (!initLoadLaunched) {
                        update()
                        initLoadLaunched = true
                    }
                }
            }
    }
}
