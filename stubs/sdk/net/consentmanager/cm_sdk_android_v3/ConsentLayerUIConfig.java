// Stand-in for the consentmanager CMP SDK (v3) ConsentLayerUIConfig: how the consent layer looks.
// The stand-in's layer is a plain dialog, so it keeps none of it.
package net.consentmanager.cm_sdk_android_v3;

public class ConsentLayerUIConfig {

    public enum Position {
        /**
         * Only FULL_SCREEN here; the real SDK also has half-screen positions.
         */
        FULL_SCREEN
    }

    public abstract static class BackgroundStyle {

        public static class Dimmed extends BackgroundStyle {

            public Dimmed(int color, float opacity) {
            }
        }
    }

    public ConsentLayerUIConfig(Position position, BackgroundStyle backgroundStyle, float cornerRadius,
                                boolean respectsSafeArea, boolean allowsOrientationChanges) {
    }
}
