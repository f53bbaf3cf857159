/*
 * Model for the update screen, declaring nothing beyond BaseModel.
 */
package vn.cyretro.taskgov.ui.checkupdate

import vn.cyretro.taskgov.base.model.BaseModel

class CheckUpdateModel : BaseModel() {

}
