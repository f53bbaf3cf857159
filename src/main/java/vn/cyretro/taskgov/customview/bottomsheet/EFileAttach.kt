package vn.cyretro.taskgov.customview.bottomsheet

/**
 * The value becomes the MoreModel id that the selection callback receives.
 */
enum class EFileAttach(val value: Int) {
    // Tệp đính kèm
    ATTACH(1),

    // Chụp ảnh
    CAMERA(2),

    // Thư viện ảnh
    GALLERY(3);
}
