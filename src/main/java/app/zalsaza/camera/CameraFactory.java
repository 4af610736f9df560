/*
 * Picks the camera implementation from CameraSupport.isSupported(): u6350, built with the value of
 * 架().娬() from the common u6350 class, when true, otherwise u56c2. prepare turns camera2 off in
 * CameraSupport when the u536f.忹 check fails for the context.
 */
package app.zalsaza.camera;

import android.content.Context;

import com.zalsaza.toolbox.camera.core.u56c2;
import com.zalsaza.toolbox.camera.core.u5c42;
import com.zalsaza.toolbox.camera.core.u6350;
import com.zalsaza.toolbox.camera.utils.u536f;
import com.zalsaza.toolbox.log.u60b3;

import camerasupport.CameraSupport;

public class CameraFactory {
    /**
     * Static and mutable; each createCamera call overwrites it, so it reflects only the most
     * recent choice.
     */
    public static boolean usingCamera2 = false;

    public static u5c42 createCamera() {
        return isCamera2Supported() ? createCamera2() : createCamera1();
    }

    private static u5c42 createCamera1() {
        usingCamera2 = false;
        u5c42 camera = new u56c2();
        u60b3.橋("[camera]", "choose camera1..................");
        return camera;
    }

    private static u5c42 createCamera2() {
        usingCamera2 = true;
        u5c42 camera = new u6350(com.zalsaza.common.u6350.架().娬());
        u60b3.橋("[camera]", "choose camera2..................");
        return camera;
    }

    public static void prepare(Context context) {
        if (!isCamera2Supported())
            return;
        if (!u536f.忹(context, com.zalsaza.common.u6350.架().娬())) {
            CameraSupport.setCamera2Enabled(false);
        }
    }

    public static boolean isCamera2Supported() {
        return CameraSupport.isSupported();
    }
}
