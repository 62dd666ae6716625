/*
 * Holds one advertisement's descriptive fields together with an attached file record and an
 * in-memory Bitmap, using plain getters and setters with no checks or conversions. No field
 * carries a mapping annotation, so JSON mappers match keys to these field or property names as
 * written. Every numeric field is a wrapper type, which leaves it null rather than zero when a
 * value is never set.
 */
package com.privirix.passenger.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AdvertisementFileVo implements Serializable {
    private Long advertisementId;
    private String advertisementName;
    /**
     * The integer codes for position and channel are stored as given; their allowed values are not
     * checked anywhere in this class.
     */
    private Integer advertisementPosition;
    private String advertisementTitle;
    private Integer advertisementChannel;
    private String advertisementLink;

    private FileVo fileVo;

    /**
     * The Bitmap is runtime image data kept next to the descriptive fields, separate from the file
     * record in fileVo.
     */
    private Bitmap bitmap;

    public Long getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(Long advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }

    public void setAdvertisementName(String advertisementName) {
        this.advertisementName = advertisementName;
    }

    public Integer getAdvertisementPosition() {
        return advertisementPosition;
    }

    public void setAdvertisementPosition(Integer advertisementPosition) {
        this.advertisementPosition = advertisementPosition;
    }

    public String getAdvertisementTitle() {
        return advertisementTitle;
    }

    public void setAdvertisementTitle(String advertisementTitle) {
        this.advertisementTitle = advertisementTitle;
    }

    public Integer getAdvertisementChannel() {
        return advertisementChannel;
    }

    public void setAdvertisementChannel(Integer advertisementChannel) {
        this.advertisementChannel = advertisementChannel;
    }

    public String getAdvertisementLink() {
        return advertisementLink;
    }

    public void setAdvertisementLink(String advertisementLink) {
        this.advertisementLink = advertisementLink;
    }

    public FileVo getFileVo() {
        return fileVo;
    }

    public void setFileVo(FileVo fileVo) {
        this.fileVo = fileVo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The reference is stored as passed: the holder neither copies the bitmap nor releases it, so
     * the code that decoded it still manages its memory.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
