// Stand-in for io.uuddlrlrba.closepixelate.PixelateLayer (android-close-pixelate, not served by
// Maven Central): one layer of shapes that Pixelate draws over a bitmap.
package io.uuddlrlrba.closepixelate;

public final class PixelateLayer {

    public enum Shape { Square, Diamond, Circle }

    final Shape shape;
    /** Grid cell size in px; each cell is drawn in the colour at its centre. */
    final float resolution;
    /** Square side, diamond diagonal or circle diameter, in px. */
    final float size;
    /** Shift of the grid, in px, along both axes. */
    final float offset;
    /** Opacity of the layer, 0 to 1. */
    final float alpha;

    private PixelateLayer(Shape shape, float resolution, float size, float offset, float alpha) {
        this.shape = shape;
        this.resolution = resolution;
        this.size = size;
        this.offset = offset;
        this.alpha = alpha;
    }

    public static final class Builder {
        private final Shape shape;
        private float resolution = 16f;
        private Float size;
        private float offset;
        private float alpha = 1f;

        public Builder(Shape shape) {
            this.shape = shape;
        }

        public Builder setResolution(float resolution) {
            this.resolution = resolution;
            return this;
        }

        /** Defaults to the resolution, so shapes touch their neighbours. */
        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public PixelateLayer build() {
            return new PixelateLayer(shape, resolution, size == null ? resolution : size, offset, alpha);
        }
    }
}
