// Stand-in for the consentmanager CMP SDK (v3) ConsentLayerUIConfig: how the consent layer looks.
package net.consentmanager.cm_sdk_android_v3;

public class ConsentLayerUIConfig {

    public enum Position {
        FULL_SCREEN
    }

    public abstract static class BackgroundStyle {

        public static class Dimmed extends BackgroundStyle {
            final int color;
            final float opacity;

            public Dimmed(int color, float opacity) {
                this.color = color;
                this.opacity = opacity;
            }
        }
    }

    final Position position;
    final BackgroundStyle backgroundStyle;
    final float cornerRadius;
    final boolean respectsSafeArea;
    final boolean allowsOrientationChanges;

    public ConsentLayerUIConfig(Position position, BackgroundStyle backgroundStyle, float cornerRadius,
                                boolean respectsSafeArea, boolean allowsOrientationChanges) {
        this.position = position;
        this.backgroundStyle = backgroundStyle;
        this.cornerRadius = cornerRadius;
        this.respectsSafeArea = respectsSafeArea;
        this.allowsOrientationChanges = allowsOrientationChanges;
    }
}
