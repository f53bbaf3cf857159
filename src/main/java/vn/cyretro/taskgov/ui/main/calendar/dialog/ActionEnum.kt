/*
 * Lists the actions the calendar action dialog can report, each with a string code and a numeric
 * code.
 */
package vn.cyretro.taskgov.ui.main.calendar.dialog

enum class ActionEnum(val code: String, val codeInt: Int) {
    DOWNLOAD("DOWNLOAD", 1),
    EDIT("EDIT", 2),
    DELETE("DELETE", 3);

    companion object {
        /**
         * Returns the entry whose codeInt matches, or null for a null or unknown code; for
         * example, 2 gives EDIT.
         */
        fun enumOf(codeInt: Int?): ActionEnum? {
            for (ae in values()) {
                if (codeInt != null && ae.codeInt == codeInt) return ae
            }

            return null
        }
    }
}
