/*
 * Holds one filter choice and, when built with arguments, also keeps its own JSON as a one-element
 * array.
 */
package vn.cyretro.taskgov.entity.list

import com.google.gson.Gson
import vn.cyretro.taskgov.enums.TaskFilterEnum

/**
 * Entity hiển thị của filter bộ lọc danh sách công việc
 */
class ListTaskFilterEntity {
    lateinit var type: TaskFilterEnum
    var text: String = ""
    var id: Int = 0
    var fromDate: String? = null
    var toDate : String? = null
    var listTaskFilterEntity : String? = null

    constructor()
    constructor(type: TaskFilterEnum, id: Int, text: String) {
        this.type = type
        this.id = id
        this.text = text
        // This field is still null at this point, so default Gson leaves it out of the JSON.
        listTaskFilterEntity = Gson().toJson(arrayListOf(this))
    }
}
