/*
 * Checks how FamilyFarm answers permission results. The shared helper writes a small PNG, asks to
 * save it, waits for the native light-load line, and then reads the storage request. The three
 * storage tests feed back a grant, a refusal the system still wants explained, and a final
 * refusal. The last test checks that a phone-state grant stores the device id in NFFUtils.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obterex.familyfarmcn.Native.NFFUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

public class PermissionsTest extends GameTestBase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * There is one result per requested permission, matching the single permission asked for.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /** The game saves a captured image: the storage permission is asked. */
    private FamilyFarm askToSaveImage() throws Exception {
        FamilyFarm game = launch();
        File image = new File(game.getFilesDir(), "capture.png");
        FileOutputStream out = new FileOutputStream(image);
        // A 4 by 4 bitmap written as a PNG gives saveImageToPhotoLibrary a real file to save.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        NFFUtils.saveImageToPhotoLibrary(image.getPath());
        // The wait runs the main looper until this line is printed; only then is the permission
        // request read.
        awaitLine("NFFUtils.setPerformResumeLightLoad(false)");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        assertEquals(PermissionUtil.REQUEST_WRITE_EXSTORAGE, request.requestCode);
        // The permission screen is taken off the queue here, so that later checks of the next
        // started activity see only what the result handling starts.
        shadowOf(game).getNextStartedActivity(); // the system's permission screen
        return game;
    }

    @Test
    public void grantedSavesTheImage() throws Exception {
        FamilyFarm game = askToSaveImage();
        // On a grant the game shows a toast and inserts the image into MediaStore's external
        // images, with a display name starting FFCaptured_.
        game.onRequestPermissionsResult(PermissionUtil.REQUEST_WRITE_EXSTORAGE, new String[] {STORAGE}, GRANTED);
        assertEquals("Storage permission granted.", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.InsertStatement saved = shadowOf(game.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertTrue(saved.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("FFCaptured_"));
    }

    @Test
    public void refusedShowsTheRationaleInChinese() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale is switched so the dialog takes its Chinese strings, and it is
        // restored in finally so later tests keep the old locale.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            FamilyFarm game = askToSaveImage();
            // Reporting that a rationale should be shown selects the dialog path; without this
            // flag, as in the next test, the same refusal goes to the app settings.
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
            game.onRequestPermissionsResult(PermissionUtil.REQUEST_WRITE_EXSTORAGE, new String[] {STORAGE}, DENIED);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("需要权限", shadowOf(dialog).getTitle().toString());
            assertEquals("开心农场需要存储权限来保存您的照片和游戏数据。", shadowOf(dialog).getMessage().toString());
            assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // On this path no settings screen opens and nothing is saved.
            assertNull(shadowOf(game).getNextStartedActivity());
            assertTrue(shadowOf(game.getContentResolver()).getInsertStatements().isEmpty());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void refusedForGoodOpensTheAppSettings() throws Exception {
        FamilyFarm game = askToSaveImage();
        // Without the rationale flag, a refusal counts as final: a toast is shown, and the app
        // details settings open for this package.
        game.onRequestPermissionsResult(PermissionUtil.REQUEST_WRITE_EXSTORAGE, new String[] {STORAGE}, DENIED);
        assertEquals("Storage permission was denied. Please allow it in the app settings.", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obterex.familyfarmcn", settings.getDataString());
    }

    @Test
    public void phoneStateGrantKeepsTheDeviceId() throws Exception {
        FamilyFarm game = launch();
        // Both the grant and the device id are set on the shadows before the result is delivered,
        // so the id is there when the game handles the grant.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        game.onRequestPermissionsResult(PermissionUtil.REQUEST_READ_PHONE_STATE,
                new String[] {Manifest.permission.READ_PHONE_STATE}, GRANTED);
        // sIMEI is a static field of NFFUtils that is not public, so it is read by reflection with
        // a null instance.
        Field imei = NFFUtils.class.getDeclaredField("sIMEI");
        imei.setAccessible(true);
        assertEquals("356938035643809", imei.get(null));
    }
}
