/*
 * Task statuses, each with a text code and a numeric code from 1 to 4.
 */
package vn.cyretro.taskgov.ui.task

enum class TaskStatusEnum(val code: String, val codeInt: Int) {
    NEW("NEW", 1),
    DOING("DOING", 2),
    DONE("DONE", 3),
    OUT_DATE("OUT_DATE", 4)
    ;

    companion object {
        /**
         * Scans the values in order for a matching numeric code. A null or unknown code, such as 0
         * or 5, falls back to NEW.
         */
        fun enumOf(codeInt: Int?): TaskStatusEnum{
           for (tse in TaskStatusEnum.values()){
               if(codeInt?.equals(tse.codeInt) == true){
                  return tse
               }
           }
            return NEW
        }
    }
}
