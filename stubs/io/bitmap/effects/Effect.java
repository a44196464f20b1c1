// Stand-in for the bitmap effects library (io.bitmap.effects.Effect): one blur pass, described by the shape and
// radius of its kernel, the scale the image is blurred at and the weight it has when passes are blended.
package io.bitmap.effects;

public class Effect {

    public enum Shape {
        Circle
    }

    final Shape shape;
    final float radius;
    final float scale;
    final float weight;

    private Effect(Builder builder) {
        shape = builder.shape;
        radius = builder.radius;
        scale = builder.scale;
        weight = builder.weight;
    }

    public static class Builder {
        private final Shape shape;
        private float radius;
        private float scale = 1f;
        private float weight = 1f;

        public Builder(Shape shape) {
            this.shape = shape;
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder weight(float weight) {
            this.weight = weight;
            return this;
        }

        public Effect build() {
            return new Effect(this);
        }
    }
}
