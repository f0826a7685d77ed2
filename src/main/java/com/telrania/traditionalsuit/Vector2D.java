package com.telrania.traditionalsuit;

/**
 * A mutable 2D point or vector in view pixels, used by the frame editor's touch handling.
 */
public class Vector2D {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Adds v to this vector in place.
     */
    public void add(Vector2D v) {
        x += v.x;
        y += v.y;
    }

    public float getLength() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in radians that turns a onto b, in (-π, π]. In screen coordinates (y down) a positive
     * value is a clockwise turn.
     */
    public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
        double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
        if (angle > Math.PI) {
            angle -= 2 * Math.PI;
        } else if (angle <= -Math.PI) {
            angle += 2 * Math.PI;
        }
        return (float) angle;
    }
}
