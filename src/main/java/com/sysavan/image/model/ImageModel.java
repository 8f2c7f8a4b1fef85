/*
 * One image: its media id, file path and whether it is selected.
 */
package com.sysavan.image.model;

public class ImageModel {

    private int id;
    private String path;
    /**
     * Starts false and is changed only through setSelect.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
