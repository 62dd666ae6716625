/*
 * Immutable upload item that pairs a purpose key and a file name with the file itself. All three
 * values are fixed by the constructor, are only read back through getters, and none is checked for
 * null.
 */
package com.privirix.passenger.domain;

import java.io.File;

/**
 * 上传文件项：ApiUtils.postUpload 以表单字段 "file" 发送
 */
public class FileBo {

    /**
     * 文件用途标识，如 launch_location_picture
     */
    private final String fileKey;

    /**
     * 文件名
     */
    private final String fileName;

    /**
     * 文件
     */
    private final File file;

    public FileBo(String fileKey, String fileName, File file) {
        this.fileKey = fileKey;
        this.fileName = fileName;
        this.file = file;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }
}
