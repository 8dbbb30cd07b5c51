// Stands in for the R class of pl.droidsonroids.gif:android-gif-drawable:1.2.6, which the AAR's classes.jar leaves out.
package pl.droidsonroids.gif;

/**
 * GifViewUtils and GifTextureView read R.styleable.GifView / GifTextureView: point them at the
 * app's attr ids (declared in res/values/attrs.xml).
 */
public final class R {
    private R() {}

    public static final class attr {
        public static final int freezesAnimation = com.callerix.colorcloud_zj.R.attr.freezesAnimation;
        public static final int gifSource = com.callerix.colorcloud_zj.R.attr.gifSource;
        public static final int isOpaque = com.callerix.colorcloud_zj.R.attr.isOpaque;
    }

    public static final class styleable {
        public static final int[] GifTextureView = com.callerix.colorcloud_zj.R.styleable.GifTextureView;
        public static final int GifTextureView_gifSource = com.callerix.colorcloud_zj.R.styleable.GifTextureView_gifSource;
        public static final int GifTextureView_isOpaque = com.callerix.colorcloud_zj.R.styleable.GifTextureView_isOpaque;
        public static final int[] GifView = com.callerix.colorcloud_zj.R.styleable.GifView;
        public static final int GifView_freezesAnimation = com.callerix.colorcloud_zj.R.styleable.GifView_freezesAnimation;
    }
}
