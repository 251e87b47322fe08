/*
 * Builds a navigation bar of four icon buttons, each tied to a target activity class and an
 * analytics event name. Each button is compared with the class of the hosting activity. The match
 * is tinted white and gets no click handler. The others are tinted grey, and a tap logs their
 * event through the host's analytics delegate and starts their activity.
 */
package video.reface.apA.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.addgif.UploadGifActivity
import video.reface.apA.home.HomeActivity
import video.reface.apA.logEvent
import video.reface.apA.profile.ProfileActivity
import video.reface.apA.search.SearchActivity

class NavigationWidgetFragment : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_navigation_widget, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Bundles one navigation icon with the activity it opens and the event name logged when it is
   * tapped.
   */
  data class NavButton(
    val view: ImageButton,
    val activityClass: Class<out Activity>,
    val event: String
  )

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val buttons = arrayOf(
      NavButton(requireView().findViewById(R.id.iconHome), HomeActivity::class.java, "homepage_menu_tap"),
      NavButton(requireView().findViewById(R.id.iconSearch), SearchActivity::class.java, "searchpage_menu_tap"),
      NavButton(requireView().findViewById(R.id.iconAddGif), UploadGifActivity::class.java, "propage_menu_tap"),
      NavButton(requireView().findViewById(R.id.iconProfile), ProfileActivity::class.java, "profilepage_menu_tap")
    )

    for (button in buttons) {
      // Uses exact class equality, so a subclass of a target activity does not count as active;
      // the click handler below also casts the host to BaseActivity.
      val active = (activity!!::class.java == button.activityClass)

      val tint = if (active) R.color.colorWhite else R.color.colorLightGreyBluish
      button.view.imageTintList = AppCompatResources.getColorStateList(button.view.context, tint)

      if (!active) {
        button.view.setOnClickListener {
          (activity!! as BaseActivity).analyticsDelegate.defaults.logEvent(button.event)

          // bring an already running page to the front instead of creating a new one
          val intent = Intent(activity, button.activityClass)
          intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

          startActivity(intent)
        }
      }
    }

  }
}
