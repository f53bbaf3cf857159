/*
 * Function object that turns any CharSequence into a String through its toString.
 */
package vn.cyretro.taskgov.ui.task

object CharSequenceToString : (CharSequence) -> String {
    override fun invoke(cs: CharSequence): String = cs.toString()
}
