/*
 * Serializable holder for one playable video: its cookie, URL, name and file hash, with plain
 * accessors.
 */
package com.velvalin.cilibobo.data;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    /**
     * Kept fixed so a stored copy still deserializes after compatible field changes; changing it
     * makes older copies unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String cookie;
    private String url;
    private String name;
    private String fileHash;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }
}
