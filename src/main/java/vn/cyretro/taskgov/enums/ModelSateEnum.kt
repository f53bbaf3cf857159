package vn.cyretro.taskgov.enums

enum class ModelSateEnum(val code: Int) {
    None(code = 0), //  Không có gì thay đổi
    Insert(code = 1), //  Thêm mới
    Update(code = 2), //  Cập nhật có thay đổi dữ liệu
    Delete(code = 3), //  Xóa bỏ cả dữ liệu
    Duplicate(code = 4),  //  Nhân bản
    Restore(code = 5), //  Khôi phục
}
