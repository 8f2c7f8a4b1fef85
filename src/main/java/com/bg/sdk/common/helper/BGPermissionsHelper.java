/*
 * Queues runtime-permission requests in a process-wide singleton and runs them one at a time.
 * Builder.creator appends a PermissionModel to the queue. request() takes the head and hands its
 * Activity and permissions to a RequestPermissionsResult, removing the head only when that
 * object's finish callback fires, then recursing for the next. RequestPermissionsResult finishes
 * at once when every permission is already held; otherwise it attaches a retained headless
 * PermissionFragment, registers itself under the request code and asks the system through it, and
 * the routed result is posted to the main handler, reported per permission, then passed on as a
 * map.
 */
package com.bg.sdk.common.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * describe: 权限申请帮助类，初始化可单例
 * 是一个queue列表，用完即删除
 */

public class BGPermissionsHelper {

    /**
     * Created lazily by getInstance without synchronization; Builder.creator and request() share
     * its queue and flag.
     */
    private static BGPermissionsHelper instance;

    /**
     * Pending requests, oldest first; the head stays in place while it is processed and is removed
     * only when it finishes or its Activity is gone.
     */
    private List<PermissionModel> queue;// 存储list

    /**
     * True from the start of a head until its finish callback runs; a request() call in that
     * window returns without doing anything, so callers may call request() after each creator()
     * freely.
     */
    private boolean isRequesting = false;// 控制标记位

    /**
     * Receives the same map and error as each finished request, before the queue moves on; it is
     * not called for entries dropped because their Activity was collected.
     */
    private BGSDKListener extraListener;// setExtraListener

    public void setExtraListener(BGSDKListener l) {
        this.extraListener = l;
    }

    private BGPermissionsHelper() {
        queue = new ArrayList<>();
    }

    public static BGPermissionsHelper getInstance() {
        if (instance == null) {
            instance = new BGPermissionsHelper();
        }
        return instance;
    }

    /**
     * Processes only the head; later entries run through the recursive call made when each one
     * finishes, so one call drains the queue as long as each request completes. Example: with two
     * models queued, the first runs, its onFinish removes it and calls request(), which starts the
     * second.
     */
    public void request() {

        if (queue.isEmpty()) {
            BGLog.e("queue is empty. return.");
            return;
        }

        if (isRequesting) {
            BGLog.e("request permission is processing, please wait.");
            return;
        }

        BGLog.e("start requesting permission.");
        isRequesting = true;// 请求中为true

        // 取
        final PermissionModel model = queue.get(0);

        // The activity of this request is gone: the request is dropped and the next one goes on.
        if (model.weakActivity.get() == null) {
            queue.remove(0);
            isRequesting = false;
            request();
            return;
        }

        // An empty permission list still reports false with an empty name to the listener, then
        // goes on below, where nothing needs asking and the request finishes at once.
        if (model.permissions.length == 0) {
            model.listener.onResult(false, "");
        }

        // Request code 1 is used for every request; this works because only one request is in
        // flight at a time and each registration replaces the fragment's previous callback for
        // that code.
        new RequestPermissionsResult(model.weakActivity.get(), model.permissions)
                .onSubscribe(model.listener)
                .onCallback(new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> map, String error) {
                        // Runs on the main thread when the result came from the system, or
                        // synchronously inside request(1) when nothing needed asking.
                        if (extraListener != null) {
                            extraListener.onFinish(map, error);
                        }

                        // 删、进行下一次申请
                        queue.remove(0);
                        // The flag must be cleared before recursing, or the nested request() would
                        // see it set and stop; removing index 0 is correct because creator() only
                        // appends.
                        isRequesting = false;
                        request();

                    }
                }).request(1);

    }


    /**
     *
     * describe: 请求时的构建器
     */
    public static class Builder {
        private List<String> permissions;
        /**
         * Only a weak reference is queued, so a pending request does not keep the Activity alive;
         * request() skips the entry once it has been collected.
         */
        private WeakReference<Activity> weakReference;
        private BGPermissionListener listener;

        public Builder() {
            this.permissions = new ArrayList<>();
        }

        /**
         * Snapshots the collected permissions into an array and appends to the shared queue
         * without starting it, so the caller must call request() on the returned singleton; each
         * call appends a new model, so calling it twice queues the permissions twice.
         */
        public BGPermissionsHelper creator() {
            PermissionModel model = new PermissionModel();
            model.weakActivity = this.weakReference;
            model.permissions = this.permissions.toArray(new String[0]);
            model.listener = this.listener;
            BGPermissionsHelper.getInstance().queue.add(model);

            return BGPermissionsHelper.getInstance();
        }

        public Builder with(Activity activity) {
            weakReference = new WeakReference<>(activity);
            return this;
        }

        /**
         * Takes the host Activity at call time; a fragment not yet attached yields a reference to
         * null, and request() then drops the entry.
         */
        public Builder with(Fragment fragment) {
            weakReference = new WeakReference<>(fragment.getActivity());
            return this;
        }

        /**
         * Permissions accumulate across calls and duplicates are kept as given.
         */
        public Builder need(String permission) {
            this.permissions.add(permission);
            return this;
        }

        public Builder need(List<String> permissions) {
            this.permissions.addAll(permissions);
            return this;
        }

        public Builder onSubscribe(BGPermissionListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     *
     * describe: 数据模型
     */
    static class PermissionModel {
        public WeakReference<Activity> weakActivity;
        public String[] permissions;
        public BGPermissionListener listener;
    }


    /**
     *
     * describe: 执行一次权限申请，并回调每个权限的结果和整体结果
     */
    public static class RequestPermissionsResult implements Callback {

        private final Activity activity;
        private final String[] permissions;
        private BGPermissionListener permissionListener;// 实时回调，为了回调权限名&&申请结果（仅一条）
        private BGSDKListener listener;// 为了回调权限请求结果 and 放入permissionMap加入回调
        private PermissionFragment permissionFragment;
        /**
         * Filled with the keys "permission" and "grantResults" just before the finish callback and
         * replaced by a fresh map right after, so a map a listener received is not modified later.
         */
        private Map<String, Object> permissionMap = new HashMap<>();

        RequestPermissionsResult(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public RequestPermissionsResult onCallback(BGSDKListener l) {
            this.listener = l;
            return this;
        }

        public RequestPermissionsResult onSubscribe(BGPermissionListener l) {
            this.permissionListener = l;
            return this;
        }

        /**
         * Asks only when at least one permission is not granted; when all are held, it reports
         * each as granted synchronously and finishes with a grantResults array built here.
         */
        public void request(int requestCode) {

            // 存在未授权的权限时已发起申请，结果在回调中处理
            if (!(requestPermissions(permissions, requestCode))) {
                return;
            }

            // 所有权限均已授权
            ArrayList<Integer> ints= new ArrayList<Integer>() ;
            for (String permission : permissions) {
                publish(true, permission);
                // Here grantResults is an Object[] of Integer, while the
                // system-result path stores the int[] as received.
                ints.add(PackageManager.PERMISSION_GRANTED);
            }

            this.permissionMap.put("permission", this.permissions);
            this.permissionMap.put("grantResults", ints.toArray());
            this.listener.onFinish(this.permissionMap, null);
            this.permissionMap = new HashMap<>();

        }

        private void initFragment(Activity activity) {

            if (activity == null) {
                // request() drops a request whose Activity is gone, so this is not reached from it.
                throw new IllegalArgumentException("Activity must not be null!");
            }
            FragmentManager fm = activity.getFragmentManager();
            // One retained fragment per activity: a later request reuses it.
            permissionFragment = (PermissionFragment) fm.findFragmentByTag(PermissionFragment.class.getSimpleName());
            if (permissionFragment == null) {
                permissionFragment = new PermissionFragment();
                fragmentTransaction(fm);
            }

        }

        /**
         * commit() schedules the add asynchronously, so isAdded() right after may still be false;
         * postRequestPermissions covers that by queuing the request until onAttach.
         */
        private void fragmentTransaction(FragmentManager fm) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(permissionFragment, PermissionFragment.class.getSimpleName());
            transaction.commit();

            if (permissionFragment.isAdded()) {
                BGLog.e("已经被添加到Activity");
            } else {
                BGLog.e("尚未添加到Activity");
            }
        }

        /**
         * Returns true only when no permission is denied; at the first denied one it asks for the
         * whole array, not just the missing ones, and returns false so the result arrives later
         * through the callback. Example: two permissions with only the second denied asks for
         * both, and the system result reports both.
         */
        private boolean requestPermissions(String[] permissions, int requestCode) {
            for (String permission : permissions) {
                if (this.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    initFragment(this.activity);
                    // 先注册回调函数，再申请权限
                    permissionFragment.registerCallback(requestCode, this);
                    permissionFragment.postRequestPermissions(permissions, requestCode);
                    return false;
                }
            }
            return true;
        }

        private void publish(boolean result, String permission) {
            if (this.permissionListener != null) {
                BGLog.e("已处理权限：" + permission + ", 申请结果：" + result);
                this.permissionListener.onResult(result, permission);
            }
        }

        @Override
        public void onRequestPermissionsCallback(final int requestCode, final String[] permissions, final int[] grantResults) {
            BGSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < permissions.length; i++) {
                            publish(grantResults[i] == PackageManager.PERMISSION_GRANTED, permissions[i]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // 完成,在这里进行回调
                        permissionMap.put("permission", permissions);
                        permissionMap.put("grantResults", grantResults);
                        listener.onFinish(permissionMap, null);
                        permissionMap = new HashMap<>();
                    }
                }
            });
        }


    }

    interface Callback {
        void onRequestPermissionsCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     *
     * describe: PermissionFragment
     */
    public static class PermissionFragment extends Fragment {

        /**
         * Keyed by request code; with the fixed code 1 a new registration overwrites the previous
         * callback.
         */
        private HashMap<Integer, Callback> callbacks = new HashMap<>();
        /**
         * Set once the fragment has issued a request; onAttach uses it to tell a fresh fragment
         * still waiting for work from one that has already worked.
         */
        private boolean isDealPermissionRequest;
        /**
         * Requests posted before the fragment was added; onAttach runs them in order and empties
         * the list.
         */
        private ArrayList<Runnable> runnables = new ArrayList<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 设置 Fragment 在配置更改时实例不被销毁，解决防止横竖屏切换时候 Activity重建导致 Fragment重建
            setRetainInstance(true);
        }

        @Override
        public void onAttach(final Context context) {
            super.onAttach(context);
            // 启动没有请求权限的前提下，runnables 一定为空，所以需要避免 runnables 一直为空一直执行 onAttach，所以前提是至少执行一次 requestPermissions
            if (runnables.isEmpty() && !isDealPermissionRequest) {
                BGLog.e("PermissionFragment 延迟执行");
                // While nothing is queued and no request has been made, onAttach re-runs itself
                // every 200 ms, so a request posted in that window is picked up on the next pass.
                BGSession.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onAttach(context);
                    }
                }, 200);
            } else {
                // Each queued runnable sets isDealPermissionRequest, so later onAttach calls stop
                // rescheduling.
                while (!runnables.isEmpty()) {
                    BGLog.e("not empty.");
                    Runnable runnable = runnables.remove(0);
                    runnable.run();
                }
            }
        }

        public void postRequestPermissions(final String[] permissions, final int requestCode) {
            try {
                if (isAdded()) {
                    BGLog.e("start request permissions in fragment.");
                    isDealPermissionRequest = true;
                    requestPermissions(permissions, requestCode);
                } else {
                    runnables.add(new Runnable() {
                        @Override
                        public void run() {
                            isDealPermissionRequest = true;
                            requestPermissions(permissions, requestCode);
                        }
                    });
                    BGLog.e("add runnable.");
                }
            } catch (Exception e) {
                BGUtil.formatCrashMsgAndReport(e, "request permission: " + Arrays.toString(permissions));
                BGLog.e("android version api < 23, do nothing.");

                // The fallback passes a new int array, which holds only zeros; since 0 equals
                // PERMISSION_GRANTED, each permission is then reported as granted.
                if (callbacks.containsKey(requestCode)) {
                    Callback callback = callbacks.get(requestCode);
                    if (callback != null) {
                        BGLog.e("callback.");
                        callback.onRequestPermissionsCallback(requestCode, permissions, new int[permissions.length]);
                    }
                }

            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Results for a code with no registered callback are ignored.
            if (callbacks.containsKey(requestCode)) {
                Callback callback = callbacks.get(requestCode);
                if (callback != null) {
                    callback.onRequestPermissionsCallback(requestCode, permissions, grantResults);
                }
            }
        }
    }


    /**
     *
     * describe: 监听接口，传授权状态标识 、 权限名
     */
    public interface BGPermissionListener {
        /**
         * Called once per permission with whether it is granted, and also with false and an empty
         * name for an empty request.
         */
        void onResult(boolean result, String permission);
    }

}
