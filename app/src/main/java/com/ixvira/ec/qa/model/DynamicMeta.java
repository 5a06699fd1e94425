/*
 * Serializable holder for one picked item: a local path, a position, words, a
 * LocalImageHelper.LocalFile and a chosen flag, each with a getter and a setter.
 */
package com.ixvira.ec.qa.model;

import com.ixvira.ec.utils.LocalImageHelper;

import java.io.Serializable;

public class DynamicMeta implements Serializable{

    /**
     * Only these three fields are volatile, so plain reads and writes of them are seen across
     * threads; localFile and isChoose have no such guarantee.
     */
    volatile public String localPath;

    volatile public int pos;

    volatile public String words;

    LocalImageHelper.LocalFile localFile;

    boolean isChoose;

    public DynamicMeta() {
    }

    public LocalImageHelper.LocalFile getLocalFile() {
        return localFile;
    }

    public void setLocalFile(LocalImageHelper.LocalFile localFile) {
        this.localFile = localFile;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
