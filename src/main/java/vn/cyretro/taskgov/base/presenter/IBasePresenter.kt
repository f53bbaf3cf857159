package vn.cyretro.taskgov.base.presenter

/**
 * Marker of every presenter; BaseActivity and BaseFragment take it as the bound of their presenter.
 */
interface IBasePresenter
