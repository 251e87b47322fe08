/*
 * A marker type with no members that groups the home list's item models.
 */
package video.reface.apA.home.tab.items.itemModel

interface IItemModel
