/*
 * Lists the actions the file dialog reports; enumOf maps an integer code back to its entry, or
 * null.
 */
package vn.cyretro.taskgov.ui.viewimagefulls.dialogs

enum class FileActionEnum(val code: String, val codeInt: Int) {
    DOWNLOAD("DOWNLOAD", 1),

    SHARE("SHARE", 2),

    DELETE("DELETE", 3);

    companion object {
        fun enumOf(codeInt: Int?): FileActionEnum? =
            values().find { codeInt == it.codeInt }
    }
}
