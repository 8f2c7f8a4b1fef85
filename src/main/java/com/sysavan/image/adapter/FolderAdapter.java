/*
 * Binds the image folder list to spinner rows. Each row inflates sysavan_item_folder, reuses
 * recycled views, and shows a micro thumbnail fetched from MediaStore by the folder's id. The
 * title is the folder's name with its count, such as "Camera (12)". UIHelper must be initialised
 * before the first row is drawn.
 */
package com.sysavan.image.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavan.common.util.UIHelper;
import com.sysavan.image.model.ImgFolderModel;

import java.util.List;

/**
 * Spinner adapter for the image folders: first image's thumbnail ("icon"), name and count ("title").
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<ImgFolderModel> folders;

    public FolderAdapter(Context context, List<ImgFolderModel> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIHelper.layoutID("sysavan_item_folder"), parent, false);
        }
        ImgFolderModel folder = folders.get(position);
        ImageView icon = convertView.findViewById(UIHelper.ID("icon"));
        icon.setVisibility(View.VISIBLE);
        // The thumbnail is looked up anew on every bind, on the thread that calls getView.
        icon.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), folder.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
        ((TextView) convertView.findViewById(UIHelper.ID("title"))).setText(folder.getName() + " (" + folder.getCount() + ")");
        return convertView;
    }
}
