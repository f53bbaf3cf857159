package vn.cyretro.taskgov.base.presenter

/**
 * What a presenter or model may ask of any screen.
 */
interface IBaseView {
    fun showDialogLoading()

    fun hideDialogLoading()

    fun showToastError(error: String?)

    /**
     * Closes a screen whose work is done; most screens have nothing to close.
     */
    fun hideDiaLogDone() {
    }
}
