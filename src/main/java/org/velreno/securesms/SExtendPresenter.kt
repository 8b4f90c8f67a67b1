package org.velreno.securesms

/**
 * Holds the crop screen between onCreate and onDestroy, so nothing reaches a destroyed screen.
 */
class SExtendPresenter : SExtendContract.Presenter {

    private var view: SExtendContract.View? = null

    override fun bindView(view: SExtendContract.View) {
        this.view = view
    }

    override fun unbindView() {
        view = null
    }
}
