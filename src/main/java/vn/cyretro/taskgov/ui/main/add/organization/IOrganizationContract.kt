/*
 * Contract for the organization screen: the presenter loads either all units or those tied to an
 * assigner id, and the view receives the resulting unit list, which may be null.
 */
package vn.cyretro.taskgov.ui.main.add.organization

import java.util.ArrayList

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.OrganizationEntity

interface IOrganizationContract {
    interface IOrganizationPresenter:IBasePresenter{
        fun getAllOrganization()
        fun getOrganizationPermission(assignerId: String)
    }

    interface IOrganizationView:IBaseView{
        fun successGetListOrganization(data: ArrayList<OrganizationEntity>?)
    }
}
