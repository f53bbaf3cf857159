// Stand-in for the unserved chinalwb ARE library's R: only the drawables this app uses, pointing
// at the app's own placeholders.
package com.chinalwb.are;

public final class R {
    public static final class drawable {
        public static int ic_file_g_24_v2 = vn.cyretro.taskgov.R.drawable.ic_file;
        public static int ic_camera_g_24_v2 = vn.cyretro.taskgov.R.drawable.ic_camera;
        public static int ic_photo_g_24_v2 = vn.cyretro.taskgov.R.drawable.ic_gallery;
    }
}
