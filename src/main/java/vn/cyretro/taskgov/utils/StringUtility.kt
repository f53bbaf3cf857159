package vn.cyretro.taskgov.utils

object StringUtility {
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()

    fun with(value: String?): Present = Present(value)

    class Present(private val value: String?) {
        /**
         * Runs action with the value when it is neither null nor empty.
         */
        fun doIfPresent(action: (String) -> Unit) {
            if (value != null && value.isNotEmpty()) action.invoke(value)
        }
    }
}
