package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Small working replacement of the lzy image picker's image item: a file path (or URL) and the
 * server's id of the image, as the app reads and writes them.
 */
public class LocalImage implements Serializable {

    public String path;
    public String pid;
}
