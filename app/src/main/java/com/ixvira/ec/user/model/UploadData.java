/*
 * Input for UploadHelper: file path, upload folder kind, and a description used in failure toasts.
 */
package com.ixvira.ec.user.model;

public class UploadData {

    public static final String DESC_AUDIO = "录音";

    public static final String DESC_PIC = "图片";

    public String kind;

    public String picUrl;

    public String desc;

}
