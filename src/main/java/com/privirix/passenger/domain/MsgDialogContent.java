/*
 * Plain mutable holder of the four texts a message dialog shows. Each field starts as null and
 * changes only through its setter, with no checks or defaults.
 */
package com.privirix.passenger.domain;

/**
 * 消息对话框的文字：标题、内容、确认按钮、取消按钮
 */
public class MsgDialogContent {

    private String title;

    private String content;

    /**
     * Label of the confirm button; cancelContent below is the matching label of the cancel button.
     */
    private String okBtnContent;

    private String cancelContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOkBtnContent() {
        return okBtnContent;
    }

    public void setOkBtnContent(String okBtnContent) {
        this.okBtnContent = okBtnContent;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }
}
