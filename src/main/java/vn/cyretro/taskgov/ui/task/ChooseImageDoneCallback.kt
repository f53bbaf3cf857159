/*
 * Passes a chosen image list to the fragment's onChooseImageDone, casting it unchecked to
 * ArrayList<ImageModel>, so elements of another type only fail when they are read.
 */
package vn.cyretro.taskgov.ui.task

class ChooseImageDoneCallback(private val fragment: TaskDetailFragment) :
    (ArrayList<*>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(images: ArrayList<*>) {
        fragment.onChooseImageDone(images as ArrayList<ImageModel>)
    }
}
