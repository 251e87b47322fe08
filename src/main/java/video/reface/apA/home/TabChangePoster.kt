/*
 * Posts each tab index it receives, null included, to the model's tabChange event.
 */
package video.reface.apA.home

import io.reactivex.functions.Consumer

class TabChangePoster constructor(
    private val model: HomeViewModel
) : Consumer<Int?> {
    override fun accept(value: Int?) {
        model.tabChange.postValue(value)
    }
}
