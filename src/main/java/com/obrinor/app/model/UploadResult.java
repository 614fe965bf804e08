package com.obrinor.app.model;

import java.io.Serializable;

/**
 * Result of a file upload: path is where the server keeps the file.
 */
public class UploadResult implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }
}
