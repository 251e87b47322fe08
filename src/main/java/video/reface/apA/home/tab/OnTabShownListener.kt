package video.reface.apA.home.tab

/**
 * Implemented by the activity that hosts the home tabs; a tab page reports itself shown on resume.
 */
interface OnTabShownListener {
    fun onTabShown(index: Int)
    fun isTabSelected(index: Int): Boolean
}
