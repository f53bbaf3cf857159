/*
 * Comment query parameters: by default page 1, two items per page, an empty filter and a preset
 * encoded Sort value.
 */
package vn.cyretro.taskgov.entity.comment

class ParamGetComment (
    var PageIndex: Int = 1,
    var PageSize: Int = 2,
    var CustomParam: CustomParamComment? = null,
    var Filter: String = "",
    var Sort: String = "W3sic2VsZWN0b3IiOiJDb21tZW50VGltZSIsImRlc2MiOnRydWV9XQ==",
    var TaskID: Int? = null
)
