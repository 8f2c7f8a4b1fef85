/*
 * Shows a grid of image thumbnails with check boxes, and opens a full-screen preview when an image
 * is tapped. Each row's selection is stored both on its ImageModel and in checkedList, which is
 * capped at SysavanImage.MAX_COUNT. After every accepted change the whole list is handed to the
 * CheckListener. Previews are added to and removed from parentView, and calling
 * notifyDataSetChanged clears every selection, so a refresh starts with nothing checked.
 */
package com.sysavan.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysavan.common.util.BLog;
import com.sysavan.common.util.Screen;
import com.sysavan.common.util.UIHelper;
import com.sysavan.image.SysavanImage;
import com.sysavan.image.model.ImageModel;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    /**
     * The backing list is held by reference; getCount and getView read it directly.
     */
    List<ImageModel> imageModels;
    Context context;
    View parentView;
    /**
     * Selected models in the order they were checked. The same list object is passed to every
     * onCheck call, so a listener that keeps it sees later changes.
     */
    List<ImageModel> checkedList = new ArrayList<>();


    public interface CheckListener {
        void onCheck(List<ImageModel> checkedList);
    }

    /**
     * Called after each accepted check or uncheck, so it must be set before any box is clicked.
     */
    CheckListener listener;

    public ImageListAdapter(Context context, View parentView, List<ImageModel> imageModels, CheckListener listener) {
        this.imageModels = imageModels;
        this.context = context;
        this.listener = listener;
        this.parentView = parentView;
    }

    @Override
    public int getCount() {
        return imageModels.size();
    }

    @Override
    public Object getItem(int position) {
        return imageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the two child views on the row's tag, so recycled rows skip
        // findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(UIHelper.layoutID("sysavan_item_image"), null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(UIHelper.ID("imageView"));
            holder.checkBox = convertView.findViewById(UIHelper.ID("checkBox"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageModel imageModel = imageModels.get(position);
        // The micro thumbnail is fetched from MediaStore on the calling thread each time a row is
        // bound, using the id from the image query.
        Bitmap bt = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageModel.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
        holder.imageView.setImageBitmap(bt);
        // A fresh listener is set on every bind, so a recycled row acts on the model now at this
        // position, not the one it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                boolean checked = box.isChecked();
                // A new check is refused once SysavanImage.MAX_COUNT images are already held. The
                // box is reset and nothing is recorded or reported.
                if (checked && checkedList.size() == SysavanImage.MAX_COUNT) {
                    box.setChecked(false);
                    Toast.makeText(context, "You can select a maximum of " + SysavanImage.MAX_COUNT + " images.", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageModel.setSelect(checked);
                if (checked) {
                    checkedList.add(imageModel);
                } else {
                    checkedList.remove(imageModel);
                }
                Log.d("sysavan", "onCheckedChanged:" + checkedList.size());
                listener.onCheck(checkedList);
            }
        });
        // Setting the state after the listener is harmless because setChecked does not fire an
        // OnClickListener, so binding never changes checkedList.
        holder.checkBox.setChecked(imageModel.isSelect());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows a full-screen preview in parentView, which must be a ViewGroup. Any
                    // failure, such as an unreadable file, is only printed. The photo is decoded
                    // sampled down to about the screen's size.
                    int[] size = Screen.screenSize(context);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageModel.getPath(), options);
                    // The division is integer. A 4000x3000 photo on a 1080x1920 screen gives
                    // max(3, 1) = 3. A photo smaller than the screen gives 0, which BitmapFactory
                    // treats as 1.
                    options.inSampleSize = Math.max(options.outWidth / size[0], options.outHeight / size[1]);
                    options.inJustDecodeBounds = false;
                    FileInputStream in = new FileInputStream(imageModel.getPath());
                    Bitmap photo = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    ImageView imageView = new ImageView(context);
                    imageView.setImageBitmap(photo);


                    BLog.d("w:" + size[0] + "--h:" + size[1]);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
                    ((ViewGroup) parentView).addView(imageView);
                    // Tapping the preview removes it from whatever parent it has at that moment.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewGroup) imageView.getParent()).removeView(imageView);
                        }
                    });
                    imageView.setBackgroundColor(Color.BLACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // A refresh drops every selection, in checkedList and on each model, before the rows are
        // rebound. The listener is not told.
        checkedList.clear();
        for (ImageModel imageModel : imageModels) {
            imageModel.setSelect(false);
        }
        super.notifyDataSetChanged();
    }
}
