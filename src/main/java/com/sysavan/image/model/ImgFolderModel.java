/*
 * One image folder: its directory, first image path, id, display name, image count and image list.
 * FolderAdapter reads id, name and count to draw a row.
 */
package com.sysavan.image.model;

import java.util.List;

public class ImgFolderModel {

    private String dir;
    private String fistImgPath;
    /**
     * FolderAdapter passes this to MediaStore as the image id of the row's thumbnail.
     */
    private int id;
    private String name;
    /**
     * Stored apart from imageModels, so nothing here keeps it equal to that list's size.
     */
    private int count;
    private List<ImageModel> imageModels;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFistImgPath() {
        return fistImgPath;
    }

    public void setFistImgPath(String fistImgPath) {
        this.fistImgPath = fistImgPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageModel> getImageModels() {
        return imageModels;
    }

    public void setImageModels(List<ImageModel> imageModels) {
        this.imageModels = imageModels;
    }
}
