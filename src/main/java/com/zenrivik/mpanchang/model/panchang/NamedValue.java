/*
 * Simple mutable pair of a name string and a value string, used as list entries by PanchangDetails
 * and PanchangState.
 */
package com.zenrivik.mpanchang.model.panchang;

public class NamedValue {

    private String name, value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
