package com.sysavan.image.common;

import com.sysavan.image.model.ImgFolderModel;

import java.util.List;

/**
 * Receives a list of image folders through imgFolderUpdata.
 */
public interface ImageDataListener {
    void imgFolderUpdata(List<ImgFolderModel> imgFolderModels);
}
