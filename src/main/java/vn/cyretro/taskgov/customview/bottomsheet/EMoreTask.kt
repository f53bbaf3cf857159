package vn.cyretro.taskgov.customview.bottomsheet

/**
 * Each value becomes a MoreModel id, and REMINDER.value is checked to decide whether toggling
 * closes the sheet.
 */
enum class EMoreTask(val value: Int) {
    // Nhắc nhở
    REMINDER(1),

    // Tỷ trọng công việc
    PROPORTION(2),

    // Xóa công việc
    DELETE(3),

    // Nhân bản công việc
    CLONE(4),

    // Chuyển tiếp công việc
    FORWARD(5);
}
