/*
 * Pairs a circle's display name with its code; both fields are final and set once in the
 * constructor.
 */
package com.TelvaFen.Beans;

public class CircleBean {
    private final String circleName;
    private final String circlecode;

    public CircleBean(String circleName, String circlecode) {
        this.circleName = circleName;
        this.circlecode = circlecode;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getCirclecode() {
        return circlecode;
    }
}
