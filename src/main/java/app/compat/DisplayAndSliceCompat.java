/*
 * Static helpers that set up newer Android platform objects: a slice spec at revision 1 and a
 * slice builder, the display-cutout mode on window layout parameters, and StrongBox backing for a
 * key spec. The setters change the passed object in place and return nothing, so the caller keeps
 * using its own instance.
 */
package app.compat;

import android.app.slice.Slice;
import android.app.slice.SliceSpec;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.view.WindowManager;

public abstract class DisplayAndSliceCompat {
    public static void noOp() {}

    public static SliceSpec createSliceSpec(String type) {return new SliceSpec(type, 1);}

    public static Slice.Builder createSliceBuilder(Uri uri, SliceSpec spec) {return new Slice.Builder(uri, spec);}

    public static void setCutoutModeShortEdges(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setCutoutModeDefault(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int value) {
        lp.layoutInDisplayCutoutMode = value;
    }

    public static void setStrongBoxBacked(KeyGenParameterSpec.Builder builder) {
        // Requiring StrongBox makes key generation fail with StrongBoxUnavailableException on
        // devices without that hardware.
        builder.setIsStrongBoxBacked(true);
    }

}
