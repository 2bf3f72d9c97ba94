/*
 * Drives the launcher's photo screen under Robolectric: paging, captions, sharing through
 * FileAssetProvider, the context menu, the ad banner, Glide decoding, the detail style and the
 * wallpaper flow with its storage permission. Every test starts the screen through launch, which
 * also drains the main looper. Expected bytes are read straight from the assets and compared with
 * what the screen shares or exports.
 */
package com.mivorio.dev637672.app800822;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
    /**
     * Used both to read expected bytes and as the path of provider URIs, since FileAssetProvider
     * maps a URI path straight to an asset path.
     */
    private static final String PHOTOS = "Gallery152765/gallery_800822_637672_152765/";
    /** Launches with no index_position extra at all. */
    private static final int NO_EXTRA = -2;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The flag is static, so without this reset a test that switches wallpaper off would change
     * the menus of the tests after it.
     */
    @After
    public void enableWallpaper() {
        WallpaperSupport.disabled = false;
    }

    /**
     * Checks that the launch intent names Gallery152765_Content, adds index_position for any index
     * other than NO_EXTRA so that values like -1 can be tried, and runs setup. Idling the main
     * looper then runs work posted during setup.
     */
    private ActivityController<Gallery152765_Content> launch(int index) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Gallery152765_Content.class.getName(), intent.getComponent().getClassName());
        if (index != NO_EXTRA) {
            intent.putExtra("index_position", index);
        }
        ActivityController<Gallery152765_Content> controller = Robolectric.buildActivity(Gallery152765_Content.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View page(Gallery152765_Content activity, int index) {
        return ((PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(index).get()).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, then closes the stream.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String name) throws IOException {
        return read(app.getAssets().open(PHOTOS + name));
    }

    /** The stream that a chooser's ACTION_SEND carries, read as the receiving app would. */
    private byte[] sharedPhoto(Intent chooser) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        return read(app.getContentResolver().openInputStream(stream));
    }

    private static Menu optionsMenu(Gallery152765_Content activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Long-presses the current photo and gives the context menu's dialog. */
    private static android.app.AlertDialog longPress(Gallery152765_Content activity) {
        // The fragment registered the photo for a context menu, which Robolectric shows as an
        // AlertDialog once the looper is idle.
        page(activity, activity.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static File wallpaperCopy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Alone Wallpaper/" + name);
    }

    /**
     * With no extra the screen opens on page 0 of three, with 2 it opens on Amber, and with -1 it
     * is expected to fall back to page 0.
     */
    @Test
    public void browseOpensOnTheGivenPhoto() {
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        assertEquals("Photos", activity.getSupportActionBar().getTitle());
        assertEquals(3, activity.pager.getAdapter().getCount());
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Crimson", text(page(activity, 0), R.id.photo_title));
        assertEquals("A placeholder photo in crimson", text(page(activity, 0), R.id.photo_caption));

        activity = launch(2).get();
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Amber", text(page(activity, 2), R.id.photo_title));

        assertEquals(0, launch(-1).get().pager.getCurrentItem());
    }

    /**
     * At item 0 the pager keeps only pages 0 and 1 alive, so both must hide their captions. After
     * recreate page 0 is still hidden, because the flag lives in the fragment arguments, and a
     * second toggle shows page 1 again.
     */
    @Test
    public void captionsToggleOnLoadedPagesAndSurviveRecreation() {
        ActivityController<Gallery152765_Content> controller = launch(NO_EXTRA);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        for (int index = 0; index < 2; index++) {
            assertEquals(View.GONE, page(controller.get(), index).findViewById(R.id.caption_panel).getVisibility());
        }

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.caption_panel).getVisibility());
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, page(controller.get(), 1).findViewById(R.id.caption_panel).getVisibility());
    }

    /**
     * Opening on index 1 means the shared bytes must equal teal.jpg.
     */
    @Test
    public void shareSendsThePhotoThroughTheProvider() throws IOException {
        Gallery152765_Content activity = launch(1).get();
        assertNotNull(optionsMenu(activity).findItem(R.id.share));
        shadowOf(activity).clickMenuItem(R.id.share);
        assertArrayEquals(asset("teal.jpg"), sharedPhoto(shadowOf(activity).getNextStartedActivity()));
    }

    /**
     * openFd's IOException becomes a FileNotFoundException, and the content resolver passes it on.
     */
    @Test(expected = FileNotFoundException.class)
    public void providerRefusesAMissingAsset() throws IOException {
        app.getContentResolver().openInputStream(Uri.parse("content://com.mivorio.dev637672.app800822.provider.FileAssetProvider/" + PHOTOS + "none.jpg"));
    }

    /**
     * On index 2 the menu has entries in groups 1 and 3, and clicking the second shares amber.jpg.
     */
    @Test
    public void contextMenuOffersWallpaperAndShare() throws IOException {
        Gallery152765_Content activity = launch(2).get();
        android.app.AlertDialog dialog = longPress(activity);
        assertEquals("Photo", shadowOf(dialog).getTitle().toString());
        ListView items = dialog.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(1, ((MenuItem) items.getAdapter().getItem(0)).getGroupId());
        assertEquals(3, ((MenuItem) items.getAdapter().getItem(1)).getGroupId());

        shadowOf(items).performItemClick(1);
        assertArrayEquals(asset("amber.jpg"), sharedPhoto(shadowOf(activity).getNextStartedActivity()));
    }

    /**
     * With wallpaper off, the options item goes away and the context menu keeps one entry.
     */
    @Test
    public void disabledWallpaperRemovesItsEntries() {
        WallpaperSupport.disabled = true;
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        assertNull(optionsMenu(activity).findItem(R.id.set_as_wallpaper));
        assertEquals(1, longPress(activity).getListView().getAdapter().getCount());
    }

    /**
     * The banner is one TextView naming the CONTENT placement. Whether an earlier test already
     * started the ad network or this launch starts it, launch's looper idle lets it appear.
     */
    @Test
    public void adBannerFillsTheContentAdLayout() {
        LinearLayout ads = launch(NO_EXTRA).get().findViewById(R.id.contentAdLayout);
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad CONTENT", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    /**
     * Glide decodes off the main thread, so the test polls up to 100 times, 50 ms apart (about 5
     * seconds), and idles the looper each time so the result can reach the view.
     */
    @Test
    public void glideDecodesPhotosAsArgb8888() throws InterruptedException {
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        ImageView photo = page(activity, 0).findViewById(R.id.photo);
        for (int tries = 0; tries < 100 && !(photo.getDrawable() instanceof GlideBitmapDrawable); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(android.graphics.Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }

    /**
     * The screen must return the pinned style instead of the base class's unpinned one, and
     * windowActionBarOverlay must resolve to 0, meaning false.
     */
    @Test
    public void detailScreenUsesThePinnedStyle() {
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverridesResId());
        TypedValue overlay = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.windowActionBarOverlay, overlay, true);
        assertEquals(0, overlay.data);
    }

    /**
     * The first export copies crimson.jpg and starts a chooser for ACTION_ATTACH_DATA on a
     * MediaStore image URI. A second export must land in wallpaper1.jpg instead of replacing the
     * first copy.
     */
    @Test
    public void wallpaperExportsACopyAndOffersItToOtherApps() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset("crimson.jpg"), read(new FileInputStream(wallpaperCopy("wallpaper.jpg"))));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertTrue(wallpaperCopy("wallpaper1.jpg").exists());
    }

    /**
     * checkActivities(true) makes Robolectric throw when no activity resolves an intent, so the
     * test expects the system wallpaper bitmap to be set directly. The changed broadcast must then
     * raise the success toast.
     */
    @Test
    public void withNoAppToAttachTheWallpaperManagerTakesThePhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Draining getNextStartedActivity before the denial means the final null check sees only what
     * was started after it.
     */
    @Test
    public void deniedPermissionChangesNothing() {
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * When a rationale is due, the support library's dialog comes first: its negative button
     * requests nothing, and its positive button requests with code 2.
     */
    @Test
    public void rationaleDialogRequestsOnlyOnItsPositiveButton() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery152765_Content activity = launch(NO_EXTRA).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * Answers are cached per design, so each check uses its own key: only missing classes give
     * false, and one loadable class gives true.
     */
    @Test
    public void parentCheckerAnswersFromTheGivenClassNames() {
        MivorioActivity.ParentChecker checker = new MivorioActivity.ParentChecker();
        assertFalse(checker.isReachable(withParents("com.example.Missing"), "material"));
        assertTrue(checker.isReachable(withParents("com.example.Missing", Gallery152765_Content.class.getName()), "holo"));
    }

    /**
     * This instance is never launched, since isReachable reads only the parent names from it.
     */
    private static Gallery152765_Content withParents(final String... classNames) {
        return new Gallery152765_Content() {
            @Override
            public String[] getParentClassNamesArray() {
                return classNames;
            }
        };
    }
}
