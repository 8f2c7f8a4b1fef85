/*
 * Robolectric tests that start the splash activity, the SysavanImage photo picker, SysavanHttp
 * requests and NaverUtil, then poll for their asynchronous effects with waitFor and check what
 * each one produced. Before each run the tests set up the emulated device: the package manager and
 * activity manager for the splash, and files plus the Gallery content provider for the picker.
 * Gallery reads the static FILES list, so the picker test fills that list before it registers the
 * provider. HTTP results arrive through Answer, which keeps whichever callback fired, and
 * lastRequest reads back what a request carried. Views are found by resource name through the
 * inherited id, view, text and click helpers.
 */
package com.briromex.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGUrl;
import com.briromex.example.ExampleActivity;
import com.navercorp.nng.android.sdk.NNGLink;
import com.prisara.ad.ui.SplashActivity;
import com.prisara.union.channel.util.NaverUtil;
import com.sysavan.http.IHttpListener;
import com.sysavan.http.Request;
import com.sysavan.http.RequestType;
import com.sysavan.http.Response;
import com.sysavan.http.SysavanHttp;
import com.sysavan.image.SysavanImage;
import com.sysavan.image.model.ImageModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The splash screen, and the SysavanImage picker, SysavanHttp and NaverUtil. */
public class SplashAndToolsTest extends ScreenTestCase {

    /**
     * Runs the splash twice. The first run has neither a launcher entry nor task info, so nothing
     * may be started. The second run registers ExampleActivity as MAIN/LAUNCHER and makes the
     * splash the top of its task, and then expects exactly one start of that activity.
     */
    @Test
    public void splashOpensTheGamesMainActivityOnceTheAdCloses() {
        // no other MAIN activity in the package (nor task info): the splash just closes
        SplashActivity alone = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing happens after setup() returns, so the test polls instead of asserting at once;
        // asserting too early would see a splash that is still open.
        waitFor(alone::isFinishing);
        assertNull(shadowOf(alone).getNextStartedActivity());

        // the device: the game declares its launcher activity; the splash is the top of its task
        ComponentName gameComponent = new ComponentName(app(), ExampleActivity.class);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(gameComponent);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(gameComponent, launcher);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), SplashActivity.class);
        // getSystemService returns Object, so the cast is needed for shadowOf to resolve to the
        // ActivityManager shadow, whose setTasks replaces the task list the splash can query.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // null on the following call proves that no second start was queued.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity()); // opened once
    }

    /** The device's image gallery: rows of (path, id) for the files given. */
    public static class Gallery extends ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored: every query returns all of FILES
            // in list order, with ids starting at 1, so three files give the rows (a, 1), (b, 2),
            // (c, 3).
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            for (int i = 0; i < FILES.size(); i++) {
                cursor.addRow(new Object[]{FILES.get(i).getPath(), i + 1});
            }
            return cursor;
        }

        // nothing else is asked of the gallery
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void photoPickerListsTheGalleryAndReturnsTheCheckedImages() throws Exception {
        // FILES is static and outlives a single test, so it is emptied before it is filled to keep
        // rows from an earlier run out of the gallery.
        Gallery.FILES.clear();
        for (String path : new String[]{"DCIM/Camera/a.png", "DCIM/Camera/b.png", "Pictures/Shots/c.png"}) {
            File file = new File(app().getFilesDir(), path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
            Gallery.FILES.add(file);
        }
        // The photo is 1600 px wide so that the preview check has something to shrink: a full-size
        // decode would fail that check on any screen narrower than 800 px.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", Gallery.FILES.get(2)); // a camera-sized photo
        // Registering under MediaStore.AUTHORITY routes the picker's media queries to
        // Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AtomicReference<List<ImageModel>> chosen = new AtomicReference<>();
        new SysavanImage(activity).show(chosen::set);
        View picker = activity.getWindow().getDecorView();
        GridView grid = picker.findViewById(id("gridView"));
        // The adapter count shows the data has loaded, and the child count shows the grid has laid
        // out its cells; the later getChildAt calls need both.
        waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3); // folder "all"
        Spinner spinner = view(picker, "spinner");
        // One entry for every file plus one per parent folder: Camera holds a.png and b.png, and
        // Shots holds c.png, which gives 3.
        assertEquals(3, spinner.getAdapter().getCount()); // all, Camera, Shots

        // a check made in one folder goes when another folder is picked, and the count says so
        grid.getChildAt(0).findViewById(id("checkBox")).performClick();
        // Index 2 is Shots, so the grid drops to the single file c.png. The check made on a.png
        // under "all" must not survive the switch.
        spinner.setSelection(2);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("confirm(0)", text(picker, "tv_sure"));
        spinner.setSelection(0);
        waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);

        // the photo's preview is decoded down to about the screen's size
        grid.getChildAt(2).findViewById(id("imageView")).performClick();
        ViewGroup pickerRoot = (ViewGroup) grid.getParent().getParent();
        // Relies on the preview being added as the last child of the grid's grandparent.
        ImageView preview = (ImageView) pickerRoot.getChildAt(pickerRoot.getChildCount() - 1);
        int shownWidth = ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth();
        assertTrue("preview " + shownWidth + " px wide", shownWidth < 2 * app().getResources().getDisplayMetrics().widthPixels);
        preview.performClick();

        grid.getChildAt(0).findViewById(id("checkBox")).performClick();
        grid.getChildAt(2).findViewById(id("checkBox")).performClick();
        // a.png and c.png are checked; b.png is left unchecked.
        assertEquals("confirm(2)", text(picker, "tv_sure"));
        click(picker, "tv_sure");
        // The callback's list is expected in grid order, a.png first and then c.png, compared by
        // file path.
        assertEquals(Arrays.asList(Gallery.FILES.get(0).getPath(), Gallery.FILES.get(2).getPath()),
                Arrays.asList(chosen.get().get(0).getPath(), chosen.get().get(1).getPath()));
        assertNull(picker.findViewById(id("gridView"))); // the picker is gone
    }

    /**
     * Records either outcome in one reference: a Response on success, or the text "code:
     * exception" on failure. The tests wait for a non-null value, and the instanceof asserts use
     * that value as their message, so a failure shows its code and exception.
     */
    private static class Answer implements IHttpListener {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(Response response) {
            result.set(response);
        }

        @Override
        public void onFailure(Exception e, int code) {
            result.set(code + ": " + e);
        }
    }

    @Test
    public void sysavanHttpDownloadsAFileAndPostsAndGetsStrings() throws Exception {
        File target = new File(app().getCacheDir(), "icon.png");
        Answer download = new Answer();
        // A Download request writes the body to the file path given, and the Response's result is
        // expected to hold that same path.
        SysavanHttp.get(Request.create().setUrl(BGUrl.REPLACE_DOMIN + "/img/icon.png")
                .setRequestType(RequestType.Download).setDownloadFilePath(target.getPath()), download);
        waitFor(() -> download.result.get() != null);
        assertTrue(String.valueOf(download.result.get()), download.result.get() instanceof Response);
        assertEquals(target.getPath(), ((Response) download.result.get()).result);
        byte[] png = Files.readAllBytes(target.toPath());
        // A PNG file starts with the byte 0x89 followed by ASCII "PNG", which proves real image
        // bytes were saved, not an error page.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        Map<String, String> params = new HashMap<>();
        params.put("probe", "sysavan");
        Answer post = new Answer();
        // A JSON POST to an endpoint the server does not know still gets 200, with a body naming
        // the api. lastRequest then shows that the "probe" parameter arrived.
        SysavanHttp.get(Request.create().setUrl(BGUrl.REPLACE_DOMIN + "/v2/sysavan/probe").setMethod("POST")
                .setRequestType(RequestType.JSON).setParams(params), post);
        waitFor(() -> post.result.get() != null);
        assertTrue(String.valueOf(post.result.get()), post.result.get() instanceof Response);
        Response answer = (Response) post.result.get();
        assertEquals(200, answer.responseCode);
        assertTrue(answer.result, answer.result.contains("no such api: /v2/sysavan/probe"));
        assertEquals("sysavan", lastRequest("/v2/sysavan/probe").params.get("probe"));

        // a GET stays a GET, and a url without "v2" is recorded whole as the next request's "api"
        String pageUrl = BGUrl.REPLACE_DOMIN + "/sysavan/page";
        Answer get = new Answer();
        SysavanHttp.get(Request.create().setUrl(pageUrl), get);
        waitFor(() -> get.result.get() != null);
        assertTrue(String.valueOf(get.result.get()), get.result.get() instanceof Response);
        assertTrue(((Response) get.result.get()).result, ((Response) get.result.get()).result.contains("stand-in page"));
        waitFor(() -> pageUrl.equals(BGParamsHelper.deviceParams().get("api")));
    }

    /**
     * init must make exactly two NNGLink calls, in this order, before startHome shows the lounge
     * dialog.
     */
    @Test
    public void naverInitThenStartHomeOpensTheLounge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NaverUtil.init(activity);
        assertEquals(Arrays.asList("initModule:YOUR_APP_NAME,YOUR_APP_ID", "setSdkLoadListener"), NNGLink.CALLS);
        NaverUtil.startHome();
        // getLatestDialog returns the most recently created dialog; the cast assumes startHome
        // built an AlertDialog.
        AlertDialog lounge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lounge.isShowing());
        assertEquals("Naver Game", shadowOf(lounge).getTitle());
    }
}
