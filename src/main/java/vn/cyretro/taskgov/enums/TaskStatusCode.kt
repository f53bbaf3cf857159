/*
 * Maps integer status codes to named task states; there is no code 6, so null, 6 or any other
 * unknown code falls back to Draft.
 */
package vn.cyretro.taskgov.enums

enum class TaskStatusCode(val code: Int) {
    Draft(1), InComplete(2), Complete(3), CompletionLate(4), NotComplete(5), InCompleteOutOfDate(7);

    companion object {
        val DEFAULT: TaskStatusCode = Draft

        fun enumOf(code: Int?): TaskStatusCode {
            for (statusCode in values()) {
                if (statusCode.code == code) {
                    return statusCode
                }
            }
            return DEFAULT
        }
    }
}
