package com.zenreno.bmssupport.uploading.up_doc;

/**
 * A name and value pair: a request header or a form parameter.
 */
public class NameValue {

    private final String name;
    private final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
