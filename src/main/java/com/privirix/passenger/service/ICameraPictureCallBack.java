/*
 * Callback that hands over a picture's file path for preview.
 */
package com.privirix.passenger.service;

/**
 * 相机回调
 */
public interface ICameraPictureCallBack {

    void previewPictureFile(String picturePath);
}
