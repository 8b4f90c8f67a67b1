package org.velreno.securesms

/**
 * The crop screen's view and its presenter: the presenter holds the view while it is bound and
 * gives it the rotation count to show.
 */
interface SExtendContract {

    interface View {
        fun updateRotationCounter(counter: String)
    }

    interface Presenter {
        fun bindView(view: View)
        fun unbindView()
    }
}
