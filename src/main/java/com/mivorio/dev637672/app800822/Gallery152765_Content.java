/*
 * Shows a fixed set of gallery photos, one per page of a swipeable pager, with each page built
 * from matching entries in the photo file, title and caption string arrays. One caption-visibility
 * flag is shared by all pages. It is saved across recreation, pushed to pages as they scroll or
 * are selected, and toggled from the options menu. Share and wallpaper actions from the options or
 * context menu turn the current page into an asset path. Wallpapering first asks for storage write
 * permission, then copies the asset into the public Pictures folder, registers it with the media
 * store and offers a set-as chooser, with WallpaperManager as fallback. A receiver registered in
 * onCreate and unregistered in onDestroy reports success when a pending wallpaper change is
 * broadcast.
 */
package com.mivorio.dev637672.app800822;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev637672.app800822.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery152765_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int lastIndex = -1;

    private boolean restoreIndex = true;                // Flag indicates if the slideshow should go to the position passed in the intent
    /**
     * Read once when the activity object is built; it decides whether the wallpaper menu item, the
     * context item and applyWallpaper do anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled(); // Flag indicates if the wallpaper option is enabled
    private boolean shareEnabled = true;                // Flag indicates if the share option is enabled
    private boolean captionsEnabled = true;             // Flag indicates if the captions are enabled

    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired or
     * the unregister throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver(); // Receives status of ACTION_WALLPAPER_CHANGED
    /**
     * Set to true just before WallpaperManager.setStream and cleared on IOException or by the
     * receiver once it shows its toast; the chooser route never sets it, so only the direct stream
     * route produces the success toast.
     */
    private boolean wallpaperPending = false;           // Flag indicates if a wallpaper operation is in progress
    /**
     * Starts from captionsEnabled, which is declared above and so is already true when this
     * initializer runs.
     */
    private boolean captionsVisible = captionsEnabled;  // Flag indicates if the captions are currently visible
    /**
     * Loaded in onCreate before the adapter exists and passed to every fragment that getItem
     * creates.
     */
    private PhotoSettings photoSettings = null; // General photo settings

    //==============================================================================================
    // Overrides and local methods
    //----------------------------------------------------------------------------------------------

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts and passes any other id
        // through, e.g. DetailOverrides_UnpinnedNoImage from the base class becomes
        // DetailOverrides_PinnedNoImage.
        int overridesId = super.getDetailOverridesResId();
        if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesId;
    }

    //==============================================================================================
    // Overrides of MivorioActivity
    //----------------------------------------------------------------------------------------------

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery152765_activity_title);
    }

    @Override
    protected void setContentView(){
        setContentView(R.layout.photo_main);
    }

    //==============================================================================================
    // The actual code
    //----------------------------------------------------------------------------------------------

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Both are created in onCreate; the page listener, menu handlers and wallpaper code
     * dereference them, so none of those may run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery152765_activity_title);

        // Load settings data from saved state, if possible
        if (savedInstanceState != null) {
            // Defaults to visible when the bundle lacks the key; onRestoreInstanceState later
            // reads the same key again.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else captionsVisible = captionsEnabled;

        // Load the general photo settings
        photoSettings = PhotoSettings.load(this);

        // Register the receiver for wallpaper changes
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must precede any wallpaper action so the success broadcast can be seen.
        registerReceiver(wallpaperReceiver, filter);

        // Create the pager adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Continue initialization
        pager = findViewById(R.id.pager);

        // 8 * 2 = 16 dp converted to pixels for the current screen, e.g. 32 px at a density of
        // 2.0, used as the gap between neighbouring pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8 * 2, this.getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        // The adapter must be attached before setCurrentItem below, or the index would have no
        // pages to select.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Move to the position passed in the intent, if any
        if (restoreIndex) {
            // -1 means no position was passed, in which case the pager stays on its default first
            // page.
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps straight to the page without the scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        // The same content ad slot is loaded again by onDelayedAdLoad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Unregister the receiver
        unregisterReceiver(wallpaperReceiver);
    }

    //==============================================================================================
    // Private methods
    //----------------------------------------------------------------------------------------------

    private Intent createShareIntent(int position) {
        // Initialize the return value
        Intent retval = null;

        // Load the share option
        if (shareEnabled) {

            // Get an intent for sharing
            Intent share = null;
            // Builds a JPEG send intent whose stream is a content URI under the app's
            // FileAssetProvider authority, followed by the asset path, e.g. a file entry x.jpg
            // becomes .../FileAssetProvider/Gallery152765/gallery_800822_637672_152765/x.jpg. If
            // no path is found, share becomes null and the method returns null.
            if (shareEnabled) {
                share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                String filename = getPhotoPath(position);
                if (filename != "") {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev637672.app800822.provider.FileAssetProvider/" + filename));
                } else {
                    share = null;
                }
            }
            if (share != null) {
                // Wraps the send intent in a chooser titled with share_using so the user picks the
                // target app.
                retval = Intent.createChooser(share, getString(R.string.share_using));
            }
        }

        return retval;
    }

    /**
     * Turns a pager position into an asset-relative path by putting the gallery folder in front of
     * the matching photo_files entry. Positions outside 0..length-1, such as -1 or the page count,
     * yield "", and callers compare against "" to detect that.
     */
    private String getPhotoPath(int position) {
        String retval = "";

        // Extract the extra data from the application resource
        final Resources res = getResources();
        // The same array's length is the adapter's page count, so positions from the pager index
        // into it directly.
        String[] filenames = res.getStringArray(R.array.Gallery152765_photo_files);

        // Return the filename for the current position, if valid
        if (position >= 0 && position < filenames.length && filenames[position] != "") {
            retval = "Gallery152765/gallery_800822_637672_152765/" + filenames[position];
        }

        // Return the final string
        return retval;
    }

    /**
     * Pushes a caption state to the page at position; positions outside 0..count-1 are ignored,
     * which covers position + 1 when the last page is scrolled.
     */
    private void updateFragment(int position, boolean visible, boolean animate) {
        // Get a reference to the fragment for the given position
        final int itemCount = pagerAdapter.getCount();
        if (position >= 0 && position < itemCount) {
            // Create an instance of the PhotoViewerFragment
            Object objFragment = pagerAdapter.instantiateItem(pager, position);
            if (objFragment != null) {
                // Update the visibility state
                PhotoViewerFragment frag = (PhotoViewerFragment) objFragment;
                frag.setCaptionVisible(visible, animate);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // ViewPager page change listener
    //----------------------------------------------------------------------------------------------

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, both the page being left (position) and the page coming in (position + 1)
        // get the current caption state without animation, so the incoming page already matches.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Reset the pager's pending state for the newly selected page
        pager.pendingAction = null;

        // The newly selected page is brought in line with captionsVisible without animation.
        updateFragment(position, captionsVisible, false);
    }

    //==============================================================================================
    // Menu Handling
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The inflated menu holds the caption and wallpaper items, which are removed below when
        // their feature is switched off.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove unused options
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code under R.id.share, the id that onOptionsItemSelected
            // switches on, and is always shown in the toolbar with a share icon.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent shareIntent;
        switch (item.getItemId()) {
            case R.id.captions:
                // The flag is flipped first so that the current page (animated) and every other
                // live page (not animated) get the new state; pages not live now pick it up from
                // captionsVisible in getItem when they are next created.
                captionsVisible = !captionsVisible;
                int index = pager.getCurrentItem();
                updateFragment(index, captionsVisible, true);
                // Apply the caption state to the other loaded items
                for (int ix = 0; ix < pagerAdapter.getCount(); ix++) {
                    Fragment fragment = null;
                    // Entries may be absent for pages never created, or cleared by destroyItem or
                    // the garbage collector, in which case frag is null and the page is skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(ix);
                    if (weakRef != null) {
                        fragment = weakRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (ix != index && frag != null) {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                // Shares whichever page is showing when the item is chosen.
                shareIntent = createShareIntent(pager.getCurrentItem());
                startActivity(shareIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Must equal the case 2 handled in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    private void setAsWallpaper() {
        // Reset to 2 each time so both the direct request and the rationale dialog's request send
        // the code that onRequestPermissionsResult matches.
        permissionRequestCode = 2;

        // Prepare to set the wallpaper
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When write permission is already granted, the wallpaper is applied at once. Otherwise a
        // rationale dialog is shown if the system asks for one, and the permission is requested
        // straight away if it does not.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Check for a rationale
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One listener serves both buttons, so only OK sends the request; Cancel
                        // just dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery152765_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                dialog.show();
            } else {
                // Request permissions
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // Permission is granted
            applyWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For code 2, an empty or denied result leaves the wallpaper unset with no message; the
        // current page is read again here, so it is the page showing when the user answers.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted
                    applyWallpaper(pager.getCurrentItem());

                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //==============================================================================================
    // Context Menu Handling
    //----------------------------------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Each item's group id marks its action (1 wallpaper, 3 share) while every item id is 0,
        // so onContextItemSelected dispatches on getGroupId.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retval = true;

        // These values must match the group ids used in onCreateContextMenu.
        final int CONTEXT_MENU_BLANK = 2;
        final int CONTEXT_MENU_WALLPAPER = 1;
        final int CONTEXT_MENU_SHARE = 3;

        int index = pager.getCurrentItem();

        // Only a pager position of -1 falls through to the base class; any other position is
        // dispatched by group.
        if (index != -1) {
            switch (item.getGroupId()) {
                case CONTEXT_MENU_BLANK:
                    break;
                case CONTEXT_MENU_WALLPAPER:
                    // Respect the settings
                    if (wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    // Respect the settings
                    if (shareEnabled) {
                        // Unlike the options menu path, a null share intent is skipped here.
                        Intent intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    retval = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retval = super.onContextItemSelected(item);
        }

        return retval;
    }

    /**
     * Sets the photo at position as wallpaper by one of two routes. It streams the asset straight
     * into WallpaperManager on SDK levels below Gingerbread when WallpaperCompat.requiresChooser()
     * is false. Otherwise it exports a copy and offers it to a set-as chooser.
     */
    private void applyWallpaper(int position) {

        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperCompat.requiresChooser()) {
                // Use the WallpaperManager directly on older Android versions
                String filename = getPhotoPath(position);
                if (filename != "") {
                    try {
                        // Marked pending before setStream so the resulting
                        // ACTION_WALLPAPER_CHANGED broadcast triggers the success toast.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(filename);
                        try {
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(in);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // If the wallpaper is enabled
                if (wallpaperEnabled) {

                    Uri wallpaperUri = null;

                    // Get the asset path for the photo
                    final String filename = getPhotoPath(position);
                    if (filename != "") {
                        wallpaperUri = exportPhotoToPictures(position, wallpaperEnabled);
                        File fileObj = new File(wallpaperUri.getPath());

                        Cursor cursor = null;
                        String filePath = fileObj.getAbsolutePath();

                        // Looks for an existing media store image whose DATA column equals the
                        // exported file path; a match with _ID 42 gives EXTERNAL_CONTENT_URI plus
                        // /42 as the URI to hand over.
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (fileObj.exists()) {
                            // Add the image to the system MediaStore
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // When no row exists but the file does, a new row is inserted and its
                            // returned content URI is used instead.
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        } else {
                            // With neither a file nor a MediaStore entry there is nothing to hand
                            // over, so the request stops (a failed copy was reported by
                            // exportPhotoToPictures).
                            wallpaperUri = null;
                        }
                        // Closed whichever branch ran, after the URI has been read from it.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (wallpaperUri != null) {

                            // Set the wallpaper
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // With no app able to take the chooser, WallpaperCompat's own
                                // fallback chooser is used when it has one; otherwise the asset is
                                // streamed into WallpaperManager as in the direct route.
                                if (WallpaperCompat.hasChooserFallback()) {
                                    WallpaperCompat.showChooserFallback(Gallery152765_Content.this);
                                } else {
                                    // Fall back to the WallpaperManager
                                    try {
                                        String filename2 = getPhotoPath(position);
                                        if (filename2 != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream in = getResources().getAssets().open(filename2);
                                                try {
                                                    WallpaperManager wpm = WallpaperManager.getInstance(Gallery152765_Content.this);
                                                    wpm.setStream(in);
                                                } finally {
                                                    in.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery152765_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoToPictures(int position, boolean wallpapering) {

        Uri retval = null;

        String filename = getPhotoPath(position);
        if (filename != "") {

            // Parse the result
            Uri uri = Uri.parse(filename);
            if (uri != null) {

                // Generate values based on the caller type
                String outputName = uri.getLastPathSegment();
                // The extension includes the dot, taken from the last dot in the name, e.g. .png
                // from sunset.png.
                String extension = outputName.substring(outputName.lastIndexOf("."));
                if (wallpapering) {
                    if (outputName == null || "".equals(outputName)) {
                        outputName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        // Keep the extension and use a fixed name
                        extension = outputName.substring(outputName.lastIndexOf("."));
                        outputName = "wallpaper";
                    }
                } else {
                    if (outputName == null || "".equals(outputName)) {
                        outputName = "image";
                        extension = ".jpg";
                    }
                }

                // Ensure the output directory exists

                File destination;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From Froyo on, the public Pictures directory comes from the platform API;
                    // older builds build the same path from the external storage root.
                    destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Alone Wallpaper");
                } else {
                    destination = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Alone Wallpaper");
                }

                // The folder tree is created on first use.
                if (!destination.exists()) {
                    destination.mkdirs();
                }

                // Ensure the file does not exist
                String outputPath = destination.getAbsolutePath();
                if (outputPath != null) {
                    // Never overwrites: an existing name gets a counter appended by
                    // buildUniqueFilePath.
                    outputPath = buildUniqueFilePath(outputPath, outputName, extension);
                }

                // Copy the image to the external storage
                File outputFile = null;
                Uri outputUri;
                if (outputPath != null) {
                    outputUri = Uri.parse(outputPath);
                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }
                if (outputFile != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(filename), outputFile);
                        // Notify that a new file was added
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so that applyWallpaper hands nothing over.
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // The URI is returned whether or not the copy succeeded; applyWallpaper then
                // checks whether the file exists before handing anything over.
                retval = outputUri;
            }
        }
        return retval;
    }

    private static String buildUniqueFilePath(String path, String filename, String extension) {
        String retval = null;

        // Ensure the file does not exist
        String destinationFilename = filename + extension;
        File tempFile = new File(path, destinationFilename);
        int fileCounter = 0;
        while (tempFile.exists()) {
            fileCounter++;
            destinationFilename = filename + fileCounter + extension;
            tempFile = new File(path, destinationFilename);
        }
        // Return the final output
        retval = "file://" + path + File.separator + destinationFilename;

        return retval;
    }

    /**
     * Copies the asset to dst through buffered streams, closing both in finally; any IOException
     * from copying or closing is printed and then rethrown, so the caller's catch can delete the
     * partial file.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // 8 * 1024 = 8192 bytes are moved per read; the loop stops when read returns -1 at the
            // end of the asset.
            byte[] buffer = new byte[8 * 1024];
            int n;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    //==============================================================================================
    // Custom adapter classes
    //----------------------------------------------------------------------------------------------

    /**
     * Pager adapter for the gallery photos
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Offscreen fragments are destroyed and their state saved, so live pages are tracked
         * through weak references in fragmentRefs, kept current by instantiateItem and
         * destroyItem.
         */
        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The photo_files length sets the page count, so the titles and captions arrays must be at
         * least as long, because getItem indexes all three with the same index.
         */
        @Override
        public final int getCount() {
            // Return the static size of the gallery resource
            return getResources().getStringArray(R.array.Gallery152765_photo_files).length;
        }

        @Override
        public Fragment getItem(int index) {

            // Get the resource data
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] filenames = res.getStringArray(R.array.Gallery152765_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery152765_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery152765_photo_captions);
                if (filenames != null && titles != null && captions != null) {
                    // Create and return the fragment
                    String filename = "Gallery152765/gallery_800822_637672_152765/" + filenames[index];
                    // Each new page starts with the current captionsVisible, so pages created
                    // after a toggle already match it.
                    fragment = PhotoViewerFragment.newInstance(filename, titles[index], captions[index], captionsVisible, photoSettings);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip pages
            // that have been destroyed.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object retval = super.instantiateItem(container, position);

            if (retval != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) retval;
                // Any older reference for this position is cleared and replaced, so the map holds
                // at most one entry per position.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<>(fragment));
            }

            return retval;
        }


        /**
         * Keyed by pager position; weak references let destroyed fragments be garbage-collected
         * even while an entry remains.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    }

    //==============================================================================================
    // Photo wallpapering handling
    //----------------------------------------------------------------------------------------------

    /**
     * Broadcast receiver to handle a wallpaper change broadcast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        /**
         * Shows the success toast once, only while a direct WallpaperManager set is pending, then
         * clears the flag; wallpaper changes broadcast at any other time are ignored.
         */
        @Override
        public final void onReceive(Context context, Intent unused) {
            // Display a toast to display the successful operation
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    //==============================================================================================
    // Device Lifecycle methods
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore class properties from the saved bundle, if possible
        if (savedInstanceState != null) {
            // Reads the same key that onSaveInstanceState writes and onCreate already read, before
            // the base class restores view state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save class properties into the bundle
        if (outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
