/*
 * Holds priority-config query options: an empty Filter and a preset Base64 Sort.
 */
package vn.cyretro.taskgov.entity.task.param

data class GetPriorityConfigParam(
    var Filter: String? = "",
    var Sort: String? = "W3sic2VsZWN0b3IiOiJTb3J0T3JkZXIiLCJkZXNjIjoiZmFsc2UifV0="
)
