/*
 * Names three upload sources, camera, gallery and document, each with a string code and an integer
 * code.
 */
package vn.cyretro.taskgov.ui.viewimagefulls.dialogs

enum class FileUpLoadEnum(val code: String, val codeInt: Int) {
    CAMERA("CAMERA", 1),

    GALLERY("GALLERY", 2),

    DOCUMENT("DOCUMENT", 3);
    companion object {
        fun enumOf(codeInt: Int?): FileActionEnum? =
            FileActionEnum.values().find { codeInt == it.codeInt }
    }
}
