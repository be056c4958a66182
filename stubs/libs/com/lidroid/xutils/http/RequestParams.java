/* Stand-in for xUtils 2.x (not served by any reachable registry): the body of a request, text fields and files in
   the order they were added; HttpUtils sends it as multipart/form-data when it holds a file, else as a form. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One body field: value is a String or a File. */
    public static final class Part {
        public final String name;
        public final Object value;

        Part(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final List<Part> parts = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        parts.add(new Part(name, value));
    }

    public void addBodyParameter(String name, File file) {
        parts.add(new Part(name, file));
    }

    public List<Part> getParts() {
        return parts;
    }

    public boolean hasFile() {
        for (Part part : parts) {
            if (part.value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
