/*
 * Shows a photo picker laid over an activity and reports the chosen images to a listener. The
 * constructor inflates the layout and starts ImageProvider, whose callback fills the folder list
 * behind the spinner. Choosing a folder copies its images into the grid's list and resets the
 * selection. The grid adapter reports checks through onCheck, which keeps the latest list for the
 * confirm button. show() adds the view to a container, and confirm or cancel removes it again
 * after calling the listener.
 */
package com.sysavan.image;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysavan.common.util.BLog;
import com.sysavan.common.util.UIHelper;
import com.sysavan.image.adapter.FolderAdapter;
import com.sysavan.image.adapter.ImageListAdapter;
import com.sysavan.image.common.ImageDataListener;
import com.sysavan.image.common.ImageProvider;
import com.sysavan.image.model.ImageModel;
import com.sysavan.image.model.ImgFolderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo picker view that is laid over an activity and returns its choice through
 * SysavanImageListener.
 */
public class SysavanImage {
    /**
     * Static, so setMaxSelectedPhoto changes the value for every instance and for all code that
     * reads it.
     */
    public static int MAX_COUNT = 5;
    /**
     * Backing list of the grid adapter; it is refilled in place, so the adapter keeps the same
     * reference.
     */
    private List<ImageModel> mImageModelList =new ArrayList<>();

    /**
     * Shared with FolderAdapter and appended to by the provider callback, so folders from repeated
     * callbacks accumulate.
     */
    private List<ImgFolderModel> imgFolderModelList=new ArrayList<>();

    /**
     * Assigned near the end of the constructor; the folder callback calls notifyDataSetChanged on
     * it.
     */
    private BaseAdapter folderAdapter=null;
    /**
     * Null means nothing is checked, and confirm then passes null to the listener.
     */
    private List<ImageModel> checkedImageModels;

    public void setMaxSelectedPhoto(int maxCount){
        MAX_COUNT = maxCount;
    }
    public interface SysavanImageListener{
        /**
         * 回调选择完成的照片
         */
        void onSelectImgResult(List<ImageModel> imageModels);
    }
    private final View view;
    private Spinner mSpinner;
    private BaseAdapter imageListAdapter;
    private Activity activity;
    private SysavanImageListener listener;
    private TextView tvSure;

    public SysavanImage(Activity activity){
        this.activity = activity;
        // Runs before any layout or id lookup by name below.
        UIHelper.init(activity);
        view = LayoutInflater.from(activity).inflate(UIHelper.layoutID("sysavan_image_list"),null);
        GridView gridView = view.findViewById(UIHelper.ID("gridView"));
        mSpinner = view.findViewById(UIHelper.ID("spinner"));
        tvSure = view.findViewById(UIHelper.ID("tv_sure"));

        // Giving the title a click listener makes it consume taps, so they do not reach views
        // beneath the overlay.
        view.findViewById(UIHelper.ID("title")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLog.d( "点击背景");
            }
        });

        ImageProvider imageProvider = new ImageProvider(activity,new ImageDataListener(){
            @Override
            public void imgFolderUpdata(List<ImgFolderModel> imgFolderModels) {
                imgFolderModelList.addAll(imgFolderModels);
                folderAdapter.notifyDataSetChanged();
                Log.e("sysavan","imgFolderUpdata:"+imgFolderModelList.size());
            }
        });

        imageProvider.getImageFolders();
        imageListAdapter = new ImageListAdapter(activity,view,mImageModelList,new ImageListAdapter.CheckListener() {
            @Override
            public void onCheck(List<ImageModel> imageModels) {
                // For example, three checked images make the label "confirm(3)".
                tvSure.setText("confirm(" + imageModels.size()+")");
                checkedImageModels = imageModels;
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedImageModels!=null){
                    if(listener!=null){
                        listener.onSelectImgResult(checkedImageModels);
                    }
                }else{
                    if(listener!=null){
                        listener.onSelectImgResult(null);
                    }
                }
                // Removes the picker from whichever parent show() added it to.
                ViewGroup rootView = (ViewGroup) view.getParent();
                rootView.removeView(view);
            }
        });

        view.findViewById(UIHelper.ID("tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onSelectImgResult(null);
                }
                ViewGroup rootView = (ViewGroup) view.getParent();
                rootView.removeView(view);
            }
        });

        folderAdapter=new FolderAdapter(activity,imgFolderModelList);
        gridView.setAdapter(imageListAdapter);
        mSpinner.setAdapter(folderAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("sysavan", "onItemSelected:" + position);
                // The position indexes imgFolderModelList, which is in the same order as the
                // spinner's adapter.
                ImgFolderModel imgFolderModel = imgFolderModelList.get(position);
                mImageModelList.clear();
                mImageModelList.addAll(imgFolderModel.getImageModels());
                imageListAdapter.notifyDataSetChanged();
                // The refresh dropped the checked images, so confirm starts again from none.
                checkedImageModels = null;
                tvSure.setText("confirm(0)");

                // 隐藏当前选中条目中的图标
                mSpinner.getSelectedView().findViewById(UIHelper.ID("icon")).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);//更改spinner的背景色
    }
    /**
     * Using the decor view lays the picker over the whole window.
     */
    public void show(SysavanImageListener listener){
        show((ViewGroup) activity.getWindow().getDecorView(),listener);
    }
    public void show(ViewGroup containerView,SysavanImageListener listener){
        // Each call replaces the previous listener.
        this.listener = listener;
        containerView.addView(view);
    }

}
