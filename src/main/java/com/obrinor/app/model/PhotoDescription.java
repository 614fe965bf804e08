package com.obrinor.app.model;

import java.io.Serializable;

/**
 * A note ("@name" tag) on a photo: x and y are relative to the photo size (0..1), direction the
 * side the label points to.
 */
public class PhotoDescription implements Serializable {
    private String name;
    private int direction;
    private double x;
    private double y;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
