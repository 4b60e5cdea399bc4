/*
 * Checks and requests Android runtime permissions for one Activity, then reacts to the system's
 * result. The Activity comes from init, and a single shared instance holds it. getBasicPermissions
 * and getPermission return true at once when the permissions are already held or the device is
 * below Android M. Otherwise they post a request on the UI thread and return false; getPermission
 * also stores a one-shot callback. The host must pass its onRequestPermissionsResult to this
 * class. That method shows localized storage feedback, fires the stored callback on a grant and
 * reports the phone-state outcome to NFFUtils. init must be called first, since mAct starts null.
 */
package com.obterex.familyfarmcn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.obterex.familyfarmcn.Native.NFFUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    /**
     * Activity used for permission checks, requests, toasts and the settings screen; it stays null
     * until init is called.
     */
    private Activity mAct = null;
    /**
     * Set by getPermission and cleared after the first granted result; a second getPermission
     * before any result replaces the earlier callback.
     */
    private PermissionRequestCallback mCallbackInst;

    /**
     * Request codes handed to requestPermissions and returned in onRequestPermissionsResult;
     * getBasicPermissions always uses REQUEST_BASIC, while getPermission takes its code from
     * getPermissionCode.
     */
    public static final int REQUEST_BASIC = 0;
    public static final int REQUEST_WRITE_EXSTORAGE = 10;
    public static final int REQUEST_READ_EXSTORAGE = 11;
    public static final int REQUEST_SEND_SMS = 20;
    public static final int REQUEST_READ_SMS = 21;
    public static final int REQUEST_READ_PHONE_STATE = 30;
    public static final int REQUEST_GET_ACCOUNTS = 40;

    /**
     * Created eagerly; the private constructor leaves this field as the only instance.
     */
    public static PermissionUtil INSTANCE = new PermissionUtil();

    private PermissionUtil() {
    }

    public void init(Activity act) {
        mAct = act;
    }

    /**
     * Maps a permission name to its request code, e.g. READ_SMS gives 21; any name not listed,
     * such as CAMERA, gives -1.
     */
    private int getPermissionCode(String aPermission) {
        int permissionCode = -1; // invalid code
        if (aPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionCode = REQUEST_WRITE_EXSTORAGE;
        } else if (aPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionCode = REQUEST_READ_EXSTORAGE;
        } else if (aPermission.equals(Manifest.permission.SEND_SMS)) {
            permissionCode = REQUEST_SEND_SMS;
        } else if (aPermission.equals(Manifest.permission.READ_SMS)) {
            permissionCode = REQUEST_READ_SMS;
        } else if (aPermission.equals(Manifest.permission.READ_PHONE_STATE)) {
            permissionCode = REQUEST_READ_PHONE_STATE;
        } else if (aPermission.equals("android.permission.GET_ACCOUNTS")) {
            permissionCode = REQUEST_GET_ACCOUNTS;
        }

        return permissionCode;
    }

    /**
     * True only if every entry is PERMISSION_GRANTED; an empty array yields true.
     */
    private boolean verifyPermissions(int[] aGrantResults) {
        for (int result : aGrantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when at least one denied permission has no rationale left to show, which is taken as
     * "never ask again". Permissions and results are read by the same index, so the results array
     * must be at least as long as the permissions array.
     */
    private boolean neverAskAgain(String[] aPermissionArr, int[] aGrantResults) {
        if (aPermissionArr == null || aGrantResults == null) {
            return false;
        }

        if (aGrantResults.length == 0) {
            return false;
        }

        int index = 0;
        for (String perm : aPermissionArr) {
            if (aGrantResults[index] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mAct, perm)) {
                    return true;
                }
            }

            index++;
        }

        return false;
    }

    /**
     * Below Android M this reports true without asking the system; on M and later it fails at the
     * first permission not granted, and an empty array yields true.
     */
    private boolean hasSelfPermission(String[] aPermissionArr) {
        if (!isMNC()) {
            return true; // no need to verify in non MNC system
        }

        for (String perm : aPermissionArr) {
            if (mAct.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private boolean hasSelfPermission(String aPermission) {
        if (!isMNC()) {
            return true; // no need to verify in non MNC system
        }

        return mAct.checkSelfPermission(aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runtime permission checks and requests exist only from API 23 (M), so the hasSelfPermission
     * methods return true below it and the request paths are never reached.
     */
    private boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The result arrives later through onRequestPermissionsResult with code REQUEST_BASIC; no
     * callback is stored on this path.
     */
    public boolean getBasicPermissions(final String[] aPermissionArr) {
        if (hasSelfPermission(aPermissionArr)) {
            return true;
        }

        mAct.runOnUiThread(new Runnable() {
            public void run() {
                mAct.requestPermissions(aPermissionArr, REQUEST_BASIC);
            }
        });

        return false;
    }

    public boolean getPermission(final String aPermission, PermissionRequestCallback aCallbackInst) {
        if (hasSelfPermission(aPermission)) {
            return true;
        }

	// Clears the NFFUtils resume light-load flag before the permission dialog is requested; this
	// happens only when the permission is missing.
	NFFUtils.setPerformResumeLightLoad(false);

        Log.d(TAG, "in getPermission of " + aPermission);
        // Stored before the request is posted so the callback is in place when the result comes
        // back.
        mCallbackInst = aCallbackInst;

        mAct.runOnUiThread(new Runnable() {
            public void run() {
                mAct.requestPermissions(new String[]{aPermission}, getPermissionCode(aPermission));
            }
        });

        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity act) {
        // The language suffix is chosen from the locale: zh-CN becomes "Hans", zh-TW becomes
        // "Hant", other Chinese regions keep "zh", and English stays "en". Each resource name is a
        // prefix plus this suffix, with an _en resource as the fallback.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.equals("CN")) {
                lang = "Hans";
            } else if (country.equals("TW")) {
                lang = "Hant";
            }
        }

        Log.d(TAG, "robin lang: "+lang);
        // Only the two storage permissions are kept. The HashMap collapses a repeated permission
        // to its last result and doesn't keep the request order, which neverAskAgain doesn't need.
        Map<String, Integer> permissionMap = new HashMap<>();
        Log.d(TAG, "Received response for basic permissions request.");
        for (int i=0; i<permissions.length; ++i) {
            String perm = permissions[i];
            int grantRes = grantResults[i];

            if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    perm.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionMap.put(perm, grantRes);
            }
        }

        int size = permissionMap.size();
        // The size is 0 when the request held no storage permission, e.g. a READ_PHONE_STATE
        // request, and then no toast, dialog or settings screen is shown.
        if(size > 0) {
            String[] permissionArr = new String[size];
            int[] grantResultsArr = new int[size];
            int index = 0;
            for (Map.Entry<String, Integer> entry : permissionMap.entrySet()) {
                permissionArr[index] = entry.getKey();
                grantResultsArr[index] = entry.getValue();

                Log.d(TAG, "Key = " + entry.getKey() + ", Value = " + entry.getValue());
                index++;
            }

            // check and display message
            if (verifyPermissions(grantResultsArr)) {
                // getIdentifier returns 0 for a missing name, so the <= 0 test falls back to
                // English, e.g. basic_p_success_fr is missing and basic_p_success_en is used.
                int resId = getStringIdentifier(act, "basic_p_success_" + lang);
                if (resId <= 0) {
                    resId = R.string.basic_p_success_en;
                }
                Log.d(TAG, "BASIC permissions have now been granted.");
                showMsg(act.getString(resId));
            } else if (neverAskAgain(permissionArr, grantResultsArr)) {
                // permission is not granted, and never ask again by the User
                // need to display UI message helping User to go to app setting to reset permissions
                int resId = getStringIdentifier(act, "basic_p_fail_" + lang);
                if (resId <= 0) {
                    resId = R.string.basic_p_fail_en;
                }
                Log.d(TAG, "BASIC permissions were NOT granted.");
                showMsg(act.getString(resId));

                // Only opens this app's settings screen on Android M and later, where the user can
                // grant the storage permissions by hand.
                showRequestPermissionRationale(R.string.basic_p_title_en, R.string.basic_p_msg_en, permissions, requestCode);
            } else {
                // permission has not been allowed, but the User doesn't choose "never ask again"
                // so we only need to display an UI message informing what will happen if the User allows the permission
                int titleId = getStringIdentifier(act, "basic_p_title_" + lang);
                if (titleId <= 0) {
                    titleId = R.string.basic_p_title_en;
                }
                int msgId = getStringIdentifier(act, "basic_p_msg_" + lang);
                if (msgId <= 0) {
                    msgId = R.string.basic_p_msg_en;
                }
                int btnId = getStringIdentifier(act, "basic_p_btn_" + lang);
                if (btnId <= 0) {
                    btnId = R.string.basic_p_btn_en;
                }
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button only logs. Because the dialog is not cancelable,
						// that button is the only way to close it.
						if (which==DialogInterface.BUTTON_POSITIVE) {
							Log.d("TAG", "robin click");
						}
					}
                };

                new AlertDialog.Builder(act).setCancelable(false)
                .setTitle(titleId)
                .setMessage(msgId)
                .setPositiveButton(act.getString(btnId), clickListener)
                .show();
            }
        }

        // Runs for any request code, judging only the first result; a cancelled request gives an
        // empty array and no call. The callback is cleared after use.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mCallbackInst != null) {
            mCallbackInst.onPermissionGranted();
            mCallbackInst = null;
        }

        // The phone-state result sets the NFFUtils IMEI flag to true on a grant, and to false on a
        // denial or an empty result.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            Log.d(TAG, "Received response for PHONE STATE permission request.");

            // Check if the only required permission has been granted
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // PHONE STATE permission has been granted
                Log.d(TAG, "PHONE STATE permission granted.");

                showMsg("PHONE STATE permission granted.");
                NFFUtils.setIMEI(true);
            } else {
                //Permission not granted
                NFFUtils.setIMEI(false);
            }
        }
    }

    /**
     * Uses mAct, not the Activity passed to onRequestPermissionsResult, so init must have run.
     */
    private void showMsg(String amsg) {
        Toast.makeText(mAct, amsg, Toast.LENGTH_SHORT).show();
    }

    private void showRequestPermissionRationale(int aTitleId, int aMsgId, String[] aPermissionArr, int aRequestCode) {
        if(isMNC()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mAct.getPackageName(), null);
            intent.setData(uri);
            mAct.startActivity(intent);
        }
    }

    /**
     * Resolves a string resource id by name in this app's package, and returns 0 when no such
     * resource exists.
     */
    public static int getStringIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
