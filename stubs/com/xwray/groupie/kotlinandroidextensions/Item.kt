// Stand-in for Groupie's kotlin-android-extensions module (not on Maven Central): an Item whose view holder is a LayoutContainer.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import kotlinx.android.extensions.LayoutContainer

open class GroupieViewHolder(override val containerView: View) : com.xwray.groupie.GroupieViewHolder(containerView),
    LayoutContainer

abstract class Item : com.xwray.groupie.Item<GroupieViewHolder>() {
    override fun createViewHolder(itemView: View) = GroupieViewHolder(itemView)
}
