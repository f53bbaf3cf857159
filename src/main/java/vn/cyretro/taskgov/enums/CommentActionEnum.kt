/*
 * Pairs each comment action with a string code and an integer code from 1 to 4, and finds actions
 * by integer code.
 */
package vn.cyretro.taskgov.enums

enum class CommentActionEnum(val code: String, val codeInt: Int) {
    REPLY(code = "REPLY", codeInt = 1),
    EDIT(code = "EDIT", codeInt = 2),
    COPY(code = "COPY", codeInt = 3),
    DELETE(code = "DELETE", codeInt = 4);

    companion object {
        /**
         * Scans the values in order and returns null for a null code or an unmatched one such as 0
         * or 5.
         */
        fun enumOf(codeInt: Int?): CommentActionEnum? {
            for (item in values()) {
                if (codeInt != null && item.codeInt == codeInt) {
                    return item
                }
            }
            return null
        }
    }
}
