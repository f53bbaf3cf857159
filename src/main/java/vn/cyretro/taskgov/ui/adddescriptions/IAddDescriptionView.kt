/*
 * View contract for the add-description screen; adds no members.
 */
package vn.cyretro.taskgov.ui.adddescriptions

import vn.cyretro.taskgov.base.presenter.IBaseView

interface IAddDescriptionView : IBaseView
