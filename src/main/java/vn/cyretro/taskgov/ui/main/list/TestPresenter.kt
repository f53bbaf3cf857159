/*
 * Declares an empty presenter that only implements IBasePresenter.
 */
package vn.cyretro.taskgov.ui.main.list

import vn.cyretro.taskgov.base.presenter.IBasePresenter

class TestPresenter : IBasePresenter
