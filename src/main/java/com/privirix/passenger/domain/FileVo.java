/*
 * Mutable, serializable record of where the server stored a file: the folder and the saved name,
 * which together form the access path given in the class comment.
 */
package com.privirix.passenger.domain;

import java.io.Serializable;

/**
 * 服务器保存的文件信息，访问路径为 /upload/folder/updateFileName
 */
public class FileVo implements Serializable {

    /**
     * 存放目录
     */
    private String folder;

    /**
     * 保存后的文件名
     */
    private String updateFileName;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getUpdateFileName() {
        return updateFileName;
    }

    public void setUpdateFileName(String updateFileName) {
        this.updateFileName = updateFileName;
    }
}
