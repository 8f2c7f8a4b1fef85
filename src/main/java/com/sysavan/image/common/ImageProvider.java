/*
 * Builds the album list for an image picker by querying MediaStore for JPEG and PNG images off the
 * main thread. getImageFolders starts an AsyncTask, and its doInBackground groups each row by the
 * name of its parent directory. Its onPostExecute then hands the result to the ImageDataListener
 * on the UI thread. The first entry is a synthetic "all" folder holding every image, and the rest
 * follow in the order their first image was met. Each call starts a new task, so every call
 * delivers its own result.
 */
package com.sysavan.image.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.sysavan.image.model.ImageModel;
import com.sysavan.image.model.ImgFolderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageProvider {
    Context context;
    /**
     * Receives the finished list from onPostExecute; it is set once in the constructor.
     */
    ImageDataListener imageDataListener;

    public ImageProvider(Context context, ImageDataListener imageDataListener) {
        this.context = context;
        this.imageDataListener = imageDataListener;
    }

    //获取图片文件夹列表
    public void getImageFolders() {
        // Returns at once; the folders arrive only through imageDataListener once the background
        // query finishes.
        new ImgFolderTask().execute();
    }


    class ImgFolderTask extends AsyncTask<Void, Void, List<ImgFolderModel>> {

        @Override
        protected void onPostExecute(List<ImgFolderModel> imgFolderModels) {
            // The list is never null here, because doInBackground always returns the list it
            // created, even after an error.
            super.onPostExecute(imgFolderModels);
            imageDataListener.imgFolderUpdata(imgFolderModels);
            Log.e("sysavan", "onPostExecute:" + imgFolderModels.size());
        }

        @Override
        protected List<ImgFolderModel> doInBackground(Void... params) {
            List<ImgFolderModel> imgFolderModels = new ArrayList<>();
            Cursor mCursor = null;

            long time1 = System.currentTimeMillis();
            try {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 全部图片
                // The two placeholders limit the rows to JPEG and PNG, so other image types never
                // appear.
                String mSelection = MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + "= ?";
                String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
                ContentResolver mContentResolver = context.getContentResolver();
                mCursor = mContentResolver.query(mImageUri, new String[]{
                                // 图片的路径
                                MediaStore.Images.Media.DATA,
                                //图片的id
                                MediaStore.Images.Media._ID
                        },
                        mSelection,
                        selectionArgs,
                        MediaStore.Images.Media.DATE_ADDED); // 时间
                // Rows are first copied out as (id, path) pairs in ascending DATE_ADDED order,
                // earliest added first.
                List<Image> images = new ArrayList<>();
                while (mCursor.moveToNext()) {
                    // 获取文件路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    images.add(new Image(id, path));

                }

                List<String> folders = new ArrayList<>();
                Map<String, List<ImageModel>> imgMaps = new LinkedHashMap<>();
                List<ImageModel> imageTempList;
                List<ImageModel> allImageModels = new ArrayList<>();
                for (Image image : images) {
                    File file = new File(image.path);
                    // A path with no parent directory cannot be grouped and is dropped.
                    if (file.getParentFile() == null) {
                        continue;
                    }
                    // Grouping uses only the directory's name. Two directories with the same name
                    // become one entry, whose dir is the one seen first.
                    String folder = file.getParentFile().getName();
                    if (!folders.contains(folder)) {
                        //第一次出现这个文件夹
                        folders.add(folder);
                        //保存每个文件夹的第一张
                        ImgFolderModel imgFolderModel = new ImgFolderModel();
                        imgFolderModel.setDir(file.getParentFile().getAbsolutePath());
                        // Because rows come oldest first, each folder's cover is its earliest
                        // added image.
                        imgFolderModel.setFistImgPath(image.path);
                        imgFolderModel.setId(image.id);
                        imgFolderModel.setName(folder);
                        imgFolderModels.add(imgFolderModel);
                        //建立每个文件夹和图片的映射表
                        imgMaps.put(folder, new ArrayList<ImageModel>());
                    }
                    ImageModel imageModel = new ImageModel();
                    imageModel.setId(image.id);
                    imageModel.setPath(image.path);
                    //建立每个文件夹和图片的映射表
                    imageTempList = imgMaps.get(folder);
                    imageTempList.add(imageModel);
                    imgMaps.put(folder, imageTempList);

                }
                //建立每个文件夹下面全部图片包含的实体类数据
                for (ImgFolderModel folder : imgFolderModels) {
                    folder.setImageModels(imgMaps.get(folder.getName()));
                    folder.setCount(imgMaps.get(folder.getName()).size());
                    allImageModels.addAll(imgMaps.get(folder.getName()));
                }

                //在所有文件夹第一项插入全部图片选项
                ImgFolderModel imgFolderAllModel = new ImgFolderModel();
                // With zero images the all entry still exists, with an empty cover path, id 0 and
                // count 0.
                if (imgFolderModels.isEmpty()) {
                    imgFolderAllModel.setFistImgPath("");
                    imgFolderAllModel.setId(0);
                } else {
                    imgFolderAllModel.setFistImgPath(imgFolderModels.get(0).getFistImgPath());
                    imgFolderAllModel.setId(imgFolderModels.get(0).getId());
                }
                imgFolderAllModel.setName("all");
                imgFolderAllModel.setCount(allImageModels.size());
                imgFolderAllModel.setImageModels(allImageModels);
                // Index 0 places the all entry before every real folder.
                imgFolderModels.add(0, imgFolderAllModel);
            } catch (Exception e) {
                // On failure the partly built list is returned, which may lack the all entry or
                // some folders; the error is only printed.
                e.printStackTrace();
            } finally {
                if (mCursor != null) {
                    //关闭游标
                    mCursor.close();
                }
            }
            long time2 = System.currentTimeMillis();
            Log.e("sysavan", "ImgFolderTask耗时：" + (time2 - time1));
            return imgFolderModels;
        }
    }

    /**
     * Holds one cursor row until the grouping pass.
     */
    private class Image {
        int id;
        String path;

        public Image(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }
}
