/*
 * Plain two-component float arithmetic with public fields; because the vector is mutable, copy it
 * before changing it when another object holds the same instance.
 */
package com.zenvario.base;

/**
 * A point or direction in pixels. minus and times return new vectors; add, scale, setLength and
 * set change this one.
 */
public class Vector2 {
    public float x, y;

    public Vector2() { }
    public Vector2(float x, float y) { this.x = x; this.y = y; }
    public Vector2(Vector2 other) { this(other.x, other.y); }

    /**
     * Compares the floats exactly, with no tolerance.
     */
    public boolean isEqual(Vector2 other) { return x == other.x && y == other.y; }
    public Vector2 minus(Vector2 other) { return new Vector2(x - other.x, y - other.y); }
    public Vector2 times(float factor) { return new Vector2(x * factor, y * factor); }
    public void add(Vector2 other) { x += other.x; y += other.y; }
    public void scale(float factor) { x *= factor; y *= factor; }
    public float length() { return (float) Math.sqrt(x * x + y * y); }

    // A zero vector keeps its length of zero.
    public void setLength(float length) {
        final float current = length();
        // Scales by length over current, so (3, 4) set to length 10 becomes (6, 8).
        if (current > 0) scale(length / current);
    }

    public void set(float x, float y) { this.x = x; this.y = y; }
    public void set(Vector2 other) { set(other.x, other.y); }
}
