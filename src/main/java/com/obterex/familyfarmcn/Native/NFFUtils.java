/*
 * Gathers the static helpers that the native game layer reaches through this class. They cover
 * device, network and memory queries, dialogs, clipboard access, URL, email, SMS and store
 * intents, local alarms, crash-log capture and text measurement. Most helpers get their Context
 * from the shared activity returned by FamilyFarm.sharedInstance(), so that activity must already
 * exist. Dialog and clipboard work is posted to the UI thread, and a dialog's button result goes
 * back to native code on the GL thread through onMessageButtonClick. Static fields keep state
 * between calls, and getAppPID must run before getAppRAMUsage because it sets the process ID that
 * getAppRAMUsage reads.
 */
package com.obterex.familyfarmcn.Native;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.obterex.familyfarmcn.FamilyFarm;
import com.obterex.familyfarmcn.PermissionRequestCallback;
import com.obterex.familyfarmcn.PermissionUtil;
import com.obterex.familyfarmcn.TrackingServiceHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxBitmap;

public class NFFUtils {

    public String clipBoardText;
    /**
     * Holds the single object that sharedInstance creates on its first call and returns on every
     * later call.
     */
    public static NFFUtils instance = null;

    /**
     * Set only by scheduleLocalNotifications. cancelAndClearNotifications uses it only when
     * listPendingIntent has entries, and each entry was added after this field was set.
     */
    private static AlarmManager mAlarmManager;
    /**
     * Every PendingIntent scheduled so far, kept so that cancelAndClearNotifications can cancel
     * each alarm later.
     */
    private static List<PendingIntent> listPendingIntent = new ArrayList<PendingIntent>();
    /**
     * Gives each scheduled broadcast its own request code. It is incremented after every use, so
     * two alarms never share a code.
     */
    private static int notificationCount = 0;
    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static NFFUtils sharedInstance() {
        if (NFFUtils.instance == null) {
            NFFUtils.instance = new NFFUtils();
        }
        return NFFUtils.instance;
    }

    private static final String TAG = "NFFUtils";


    public static String getProxyServer() {
        String hostPort = "";
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (host != null && port > 0) {
            hostPort = "http://" + host + ":" + port;
        }
        return hostPort;
    }

    public static void saveImageToPhotoLibrary(final String strPath) {

        // getPermission reports whether the write permission is granted right now. The callback
        // repeats the same decode-and-insert steps for the case where the user grants the
        // permission later.
        boolean isGranted = PermissionUtil.INSTANCE.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {
                try {
                    Log.d("nexus6.0", "in save image callback, "+strPath);
                    //加载要保存的图片
                    File src = new File(strPath);
                    if(src.exists()){
                        Log.d("nexus6.0", "in save image callback-0");
                        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
                        String imgName = "FFCaptured_" + System.currentTimeMillis();
                        MediaStore.Images.Media.insertImage(FamilyFarm.sharedInstance().getContentResolver(), bitmap, imgName, null);
                    }
                }catch (Exception e) {
                    Log.d("nexus6.0", "in save image callback-1");
                    e.printStackTrace();
                }
            }
        });

        // If the permission is not yet granted, nothing is saved now, and the callback above is
        // the only path that can still save the image.
        if (!isGranted) {
            return;
        }

        // The file is decoded into a Bitmap and inserted into the media store under a
        // "FFCaptured_" name plus the current milliseconds, so repeated saves get distinct titles.
        // A missing file is skipped without error.
        try {
            //加载要保存的图片
            File src = new File(strPath);
            if(src.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath());
                String imgName = "FFCaptured_" + System.currentTimeMillis();
                MediaStore.Images.Media.insertImage(FamilyFarm.sharedInstance().getContentResolver(), bitmap, imgName, null);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reports whether the device supports OpenGL ES 2.0. An unsupported device is logged to
     * the console and to the app logger, and the check changes no state.
     */
    public static void checkGLVersion(){

        try{
            ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in
            // the lower 16, so 0x20000 means 2.0. For example, 0x30000 (3.0) passes and 0x10001
            // (1.1) fails.
            final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

            if (supportsEs2)
            {
                System.out.println("Casey:: Supports GL Version 2.0");
            }
            else
            {
                System.out.println("Casey:: Does not Supports GL Version 2.0");
                FamilyFarm.sharedInstance().getAlsLogger().onAddMessage("Device doesn't support GL Version 2.0");
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * True only when an active network exists and is connected. With no active network,
     * getActiveNetworkInfo gives null and this returns false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) FamilyFarm.sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Looks up the Wi-Fi network info by type and checks whether it is connected. A missing Wi-Fi
     * entry counts as not connected.
     */
    public static boolean isConnectedByWifi() {
        ConnectivityManager manager =
                (ConnectivityManager)FamilyFarm.sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Shared with the worker thread in getMacAddress. The thread writes the address found here
     * while the calling thread polls it.
     */
    private static String macadd = null;
    /**
     * Set by the worker thread when it has finished polling. getMacAddress resets it afterwards so
     * the next search starts from false.
     */
    private static boolean bMacSearchDone = false;
    /**
     * On Android 6.0 and later this returns an empty string right away. On earlier versions it
     * tries WifiInfo first, then the interface behind the local IPv4 address, then the sysfs
     * address file. The first non-null result wins, and an empty string means none of them gave an
     * address.
     */
    public static String getMacAddress() {
        final Context context = FamilyFarm.sharedInstance().getApplication().getApplicationContext();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //does not support mac-address after Android 6.0
            return "";
        } else {
            // If WifiInfo gives no address, the method returns an empty string here, before the
            // later fallbacks are tried.
            macadd = wifiInf.getMacAddress();
            if (macadd == null) {
                Log.i("FamilyFarm", "Can't get mac address");
                return "";
            }

            if (macadd == null && wifiMan.isWifiEnabled() == false) {

                // The worker thread turns Wi-Fi on and polls the connection info up to 10 times,
                // 500 ms apart (about 5 seconds at most). It then turns Wi-Fi off again and raises
                // bMacSearchDone.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        wifiMan.setWifiEnabled(true);

                        for (int i = 0; i < 10; i++) {
                            macadd = wifiMan.getConnectionInfo().getMacAddress();
                            Log.i("MAC-TEST", "i = " + i + " mac = " + macadd);
                            if (macadd != null) {
                                break;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        wifiMan.setWifiEnabled(false);
                        bMacSearchDone = true;
                    }
                };

                t.start();
            }

            // Spins until the worker has either found an address or finished all of its attempts.
            while (macadd == null && !bMacSearchDone) {
            }
            // Resets the flag so that a later call does not see the result of this search.
            bMacSearchDone = false;
            if (macadd != null) {
                Log.i("FamilyFarm", "mac-1 = " + macadd);
                return macadd;
            }

            // First fallback: look up the hardware address of the interface that holds the first
            // non-loopback IPv4 address.
            macadd = getLocalMacAddressFromIp();
            if (macadd != null) {
                Log.i("FamilyFarm", "mac-2 = " + macadd);
                return macadd;
            }

            // Second fallback: read the address from the wlan0 sysfs file.
            macadd = getMacAddressByFile();
            if (macadd != null) {
                Log.i("FamilyFarm", "mac-3 = " + macadd);
                return macadd;
            }

            return "";
        }
    }


    /**
     * Reads the whole stream into lines and returns a window around the last line that contains
     * the asterisk marker, or null when no such line exists.
     */
    static String readAllOf(final InputStream inputStream) throws IOException {
        Log.i("", "Morgan:: NFFUtils::readAllOf 1");


        // Buffers the stream with an 8096-character buffer and reads it line by line until end of
        // stream. All lines are kept because the window is cut only after the last marker is
        // known.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 8096);
        String Value = null;
        ArrayList<String> listLines = new ArrayList<String>();

        while (true) {
            String line = reader.readLine();
            if (line == null)
                break;
            listLines.add(line);
        }

        StringBuilder builder = new StringBuilder();

        // Search from last
        for (int i = listLines.size() - 1; i >= 0; i--) {
            String line = listLines.get(i);
            // The search runs from the end, so only the last marker in the log is used and any
            // earlier crash dumps are ignored.
            if (line.contains("*** *** *** *** *** *** *** *** *** *** *** *** *** *** ")) {
                int gameCrashIndex = i;
                int gameCrashLinesCount = listLines.size() - gameCrashIndex;
                // Offset
                int backwardOffset = 200;
                int maxLinesCount = 400; //upper bound
                // Tries to start 200 lines before the marker and clamps the start to 0 near the
                // top of the log.
                int startIndex = gameCrashIndex - backwardOffset;
                if (startIndex <= 0)
                    startIndex = 0;
                // Takes at most 400 lines. For 1000 lines with the marker at index 900: the count
                // is 100, the start is 700, and the end is 700 + min(400, 300) = 1000. With the
                // marker at index 100, the start clamps to 0 and the end is min(400, 1100) = 400.
                int endIndex = startIndex + Math.min(maxLinesCount, gameCrashLinesCount + backwardOffset);
                Log.i("", "MorganB::" + startIndex + endIndex + gameCrashLinesCount);
                // Keeps the end inside the list. The window always contains the marker line
                // itself, so the check below fails only when no marker was found and the builder
                // is empty.
                endIndex = Math.min(endIndex, listLines.size());
                for (int j = startIndex; j < endIndex; j++) {
                    builder.append(listLines.get(j));
                    builder.append("\n");
                }
                break;
            }
        }

        Log.i("", "Morgan::NFFUtils::readAllOf " + builder);

        if (builder.toString().contains("*** *** *** *** *** *** *** *** *** *** *** *** *** *** "))
            Value = builder.toString();

        return Value;
    }

    /**
     * Dumps the current logcat buffer and extracts the crash window with readAllOf. It then writes
     * a header with package, version code, OS release, manufacturer, model, date and the given
     * scenario, followed by the window, into a new file in the app's files directory.
     */
    public static void saveLogCat(String crashScenario) {
        BufferedWriter writer = null;
        try {
            // "-d" makes logcat print the existing buffer and exit instead of streaming, so
            // readAllOf reaches end of stream. "threadtime" adds date, time, PID and TID to each
            // line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime"});
            String text = readAllOf(process.getInputStream());

            // Without a marker line no file is written at all.
            if (text == null) {
                Log.i("", "Morgan:: NFFUtils:: Game crash log not found");
                return;
            }

            // Each crash gets a random UUID file name with a ".stacktrace" extension, so a new
            // file never overwrites an earlier one.
            String filename = FamilyFarm.sharedInstance().getFilesDir().getAbsolutePath() + '/' + getFileName() + ".stacktrace";
            Log.i("", "Morgan:: NFFUtils:: filepath is = " + filename);

            Date CurDate = new Date();
            PackageInfo pInfo = FamilyFarm.sharedInstance().getPackageManager().getPackageInfo(FamilyFarm.sharedInstance().getPackageName(), 0);
            writer = new BufferedWriter(new FileWriter(filename));
            writer.write("Package: " + pInfo.packageName + "\n");
            writer.write("Version: " + pInfo.versionCode + "\n");
            writer.write("Android: " + Build.VERSION.RELEASE + "\n");
            writer.write("Manufacturer: " + Build.MANUFACTURER + "\n");
            writer.write("Model: " + Build.MODEL + "\n");
            writer.write("Date: " + CurDate + "\n");
            writer.write("Crash Scenario: " + crashScenario + "\n");
            writer.write("\n");
            writer.write(text);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the native heap bytes currently allocated, converted to MB by dividing by 1048576
     * (1024 × 1024). For example, 52428800 bytes gives 50.0.
     */
    public static float getUsedMemory() {
        return Debug.getNativeHeapAllocatedSize() / 1048576.0F;
    }

    /*
     * @return Memory Size in MBs
     */
    public static int getTotalAppHeapMemorySize() {
        Runtime runtime = Runtime.getRuntime();
        // maxMemory is the largest heap the VM will try to use, in bytes. Integer division
        // truncates, so 268435456 bytes gives 256 and 268435455 gives 255.
        long maxMemory = runtime.maxMemory() / (1024 * 1024);
        Log.i("taylorwu", "maxMemory:" + Long.toString(maxMemory));
        return (int) maxMemory;
    }

    /*
    * @return Memory Size in MBs
    */
    public static int getTotalSystemAvailableMemorySize() {
        ActivityManager service = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        service.getMemoryInfo(memInfo);
        // availMem is in bytes and is truncated to whole MB. For example, 1610612736 bytes gives
        // 1536.
        return (int) (memInfo.availMem / (1024 * 1024));
    }


    public static void printMemoryStats(String txt) {

        // Prints the native heap size, the allocated part and the free part, each in KB after
        // truncating division by 1024.
        System.out.println("Memory for -- " + txt + " " + "Memory:: " + Debug.getNativeHeapSize() / (long) 1024 + " Used:: " + Debug.getNativeHeapAllocatedSize() / (long) 1024 + " Free:: " + Debug.getNativeHeapFreeSize() / (long) 1024);
    }

    /**
     * Builds and shows the dialog on the calling thread, unlike showMessageBox, so the caller must
     * already be on the UI thread. Pressing OK ends the whole process.
     */
    public static void internetOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
        builder.setTitle("Internet Connectivity Error");
        builder.setMessage("No Internet Connectivity. Come back after reconnecting");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }

    /**
     * Implemented in native code. It receives the handles passed to showMessageBox and the button
     * index: 1 for the positive button, 0 for the negative and 2 for the neutral.
     */
    public static native void onMessageButtonClick(final int responseHandler, final int tag, final int buttonIndex, final int userDataHande);

    /**
     * Shows a modal dialog with up to three buttons and reports the pressed button to native code.
     * The handles are passed through unchanged so the native side can match the answer to its
     * request.
     */
    public static void showMessageBox(final String title, final String msg, final String cancel, final String ok, final String other, final int tag, final int userDataHandler, final int responseHandler) {
        // Posted to the UI thread because dialogs must be built and shown there, whatever thread
        // the caller is on.
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                Log.d("RM Button", "showMessageBox title" + title + " msg=" + msg + " cancel=" + cancel + " ok=" + ok + " tag" + tag + " userDataHandler=" + userDataHandler + " responseHandler=" + responseHandler);

                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
                builder.setTitle(title);
                builder.setMessage(msg);
                // Not cancelable, so Back or an outside touch cannot close the dialog. It closes
                // only through a button, and if all three labels are null or empty it has no
                // button to close it with.
                builder.setCancelable(false);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        Log.d("RM Button", "click");
                        // Each case posts the native callback to the GL thread, so native code
                        // runs on its own render thread rather than the UI thread.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                FamilyFarm.sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMessageButtonClick(responseHandler, tag, 1, userDataHandler);
                                    }
                                });
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                FamilyFarm.sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMessageButtonClick(responseHandler, tag, 0, userDataHandler);
                                    }
                                });
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                FamilyFarm.sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMessageButtonClick(responseHandler, tag, 2, userDataHandler);
                                    }
                                });
                                break;
                        }
                    }
                };
                // A button is added only when its label is non-null and non-empty, so passing ""
                // for ok, cancel or other leaves that button out.
                if (ok != null && ok.length() > 0) {
                    builder.setPositiveButton(ok, listener);
                }

                if (cancel != null && cancel.length() > 0) {
                    builder.setNegativeButton(cancel, listener);
                }
                if (other != null && other.length() > 0) {
                    builder.setNeutralButton(other, listener);
                }
                builder.show();
            }
        });
    }

    /**
     * Like internetOff, this shows its dialog on the calling thread and kills the process when OK
     * is pressed.
     */
    public static void linkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
        builder.setTitle("Your Family Farm installation is crashed");
        builder.setMessage("We are sorry for the inconvenience. Please uninstall Family Farm Seaside on your device first and reinstall again in Google Play.");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.show();
    }


    /**
     * Shows a two-button dialog on the UI thread. The negative button only dismisses it, and the
     * positive button passes url to openURL and ignores openURL's result.
     */
    public static void likeUsAlert(final String title, final String msg, final String url, final String ok, final String cancel) {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openURL(url);
                    }
                });
                builder.show();
            }
        });
    }


    /**
     * Ends the process at once, with no dialog and no cleanup in this class.
     */
    public static void  exitGame() {
        Log.i("", "HTTP:: Exit Game because of Maintence");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Records that the game crashed by storing true under "gamecrashed" in the "savecrash"
     * preferences.
     */
    public static void saveCrash() {
        Log.i("", "Morgan:: NFFUtils:: saveCrash");

        SharedPreferences sharedPreferences = FamilyFarm.sharedInstance().getApplication().getSharedPreferences("savecrash", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("gamecrashed", true);
        // commit writes to disk synchronously before returning, unlike apply. This makes sure the
        // flag is stored even if the process ends right after this call.
        edit.commit();


    }

    /**
     * Returns a new random UUID string each time. saveLogCat uses it so crash files never collide.
     */
    public static String getFileName() {
        return UUID.randomUUID().toString();
    }


    public static String getIMEI() {
        Log.i("NFFUtils", "in getIMEI-0");
        return "";
    }
    private static String sIMEI = null;
    /**
     * With bRetry false the stored ID is just set to an empty string. Otherwise it asks the
     * telephony service for the device ID and stores an empty string whenever that is null or the
     * service is missing.
     */
    public static void setIMEI(boolean bRetry) {
        if (!bRetry) {
            sIMEI = "";
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            sIMEI = "";
            return;
        }
        if (telephonyManager.getDeviceId() == null) {
            sIMEI = "";
        }

        sIMEI = telephonyManager.getDeviceId(); //get IMEI
        if (sIMEI == null) {
            sIMEI = "";
        }
        Log.i("NFFUtils", "imei = " + sIMEI);
    }

    /**
     * Returns the first five characters of the subscriber ID, which is the 3-digit country code
     * plus a 2-digit network code. For example, "310260123456789" gives "31026". It returns ""
     * when there is no telephony service or the ID is null or shorter than five characters.
     */
    public static String getIMSI(){
        TelephonyManager telephonyManager = (TelephonyManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        String imsi = telephonyManager.getSubscriberId();//getImsi
        if (imsi == null || imsi.equals("") || imsi.length() < 5) {
            return "";
        }
        Log.e("RM:", "imsi=" + imsi);
        Log.e("RM:", "code=" + imsi.substring(0, 5));
        return imsi.substring(0, 5);
    }


    /**
     * Builds a one-line report of the native heap total, allocated and free sizes in MB. Each
     * value is first truncated to whole KB, then divided by 1024 as a double, so 10486272 bytes
     * becomes 10240 KB and then "10.0MB".
     */
    public static String getMemoryInfo() {
        String memInfo = "";

        long nativeHeapSize = Debug.getNativeHeapSize() / 1024;
        memInfo += "Native Heap" + " Total: " + String.valueOf((double) nativeHeapSize / 1024) + "MB ";
        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize() / 1024;

        memInfo += "Alloc: " + String.valueOf((double) nativeHeapAllocatedSize / 1024) + "MB ";
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize() / 1024;

        memInfo += "Free: " + String.valueOf((double) nativeHeapFreeSize / 1024) + "MB";
        return memInfo;
    }

    /**
     * Reads the total RAM from the first line of /proc/meminfo and returns it in MB. It returns 0
     * when the file cannot be read.
     */
    public static int getTotalRAM() {

        RandomAccessFile reader = null;
        String line = null;
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totRam = 0;
        double RamInMB = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            line = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            // The last group of digits on the line is kept. For "MemTotal: 3809072 kB" that is
            // 3809072, and at the end 3809072 / 1024.0 truncates to 3719 MB.
            Matcher m = p.matcher(line);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            // If the line holds no digits, value stays empty and parseDouble throws a
            // NumberFormatException, which the IOException handler does not catch.
            totRam = Double.parseDouble(value);

        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }

        RamInMB = ((int) totRam) / 1024.0;
        return (int) RamInMB;
    }

    /**
     * Reads the whole file into a String in chunks of 1024 characters. The BUFLEN value only sets
     * the starting capacity of the StringBuffer.
     */
    public static String loadFileAsString(String filename) throws java.io.IOException {
        final int BUFLEN = 1000;
        BufferedReader in =
                new BufferedReader(new FileReader(filename));
        StringBuffer buffer = new StringBuffer(BUFLEN);
        char[] data = new char[1024];
        int len;
        while (-1 != (len = in.read(data))) {
            buffer.append(String.valueOf(data,0,len));
        }
        in.close();
        return buffer.toString();
    }
    /**
     * Reads the wlan0 address file from sysfs and returns null when it cannot be read.
     */
    public static String getMacAddressByFile() {
        try {
            String mac = loadFileAsString("/sys/class/net/wlan0/address");
            // Keeps the first 17 characters, which is the length of "xx:xx:xx:xx:xx:xx", and so
            // drops the trailing newline of the file.
            mac = mac.substring(0,17);
            return mac;
        } catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first IPv4 address that is neither loopback nor link-local, in the order the
     * system lists interfaces and their addresses. It returns null if there is none or listing the
     * interfaces fails.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&!inetAddress.isLinkLocalAddress()&&(inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * Finds the interface that owns the local IPv4 address and formats its hardware address with
     * byte2hex. It returns null when there is no such address, no interface, no hardware address,
     * or any exception.
     */
    public static String getLocalMacAddressFromIp() {
        String mac_s= null;
        try {
            String ip = getLocalIpAddress();
            Log.i("Mac-IP", "ip = " + ip);
            if (ip != null) {
                byte[] mac;
                NetworkInterface networkInterface=NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
                if (networkInterface == null) {
                    Log.i("Mac-IP", "ne is null");
                    return mac_s;
                }
                mac=networkInterface.getHardwareAddress();
                if (mac == null) {
                    Log.i("Mac-IP", "mac is null");
                    return mac_s;
                }
                String s = new String(mac);
                Log.i("Mac-IP", "mac = " + s);
                mac_s = byte2hex(mac);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return mac_s;
    }

    /**
     * Formats bytes as lowercase, colon-separated hex with two digits per byte. For example,
     * {0x0A, (byte) 0xFF} gives "0a:ff".
     */
    public static String byte2hex(byte[] bytes) { // 二进制转字符串
        StringBuffer sb = new StringBuffer(bytes.length);
        String hex = "";
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xff turns negative bytes into 0..255, so (byte) -1 becomes "ff" rather
            // than "ffffffff".
            hex = Integer.toHexString(bytes[n]&0xff);
            if (hex.length() == 1){
                sb.append("0");
                sb.append(hex);
                sb.append(":");
            }else {
                sb.append(hex);
                sb.append(":");
            }
        }
        // Removes the trailing colon. For an empty array the buffer is empty, and deleteCharAt(-1)
        // throws StringIndexOutOfBoundsException.
        return sb.deleteCharAt(sb.length()-1).toString();
    }

    public native void testNative();

    public static boolean isGoogleConnected(){
        return false;
    }

    public static void uploadPurchaseEvent(double currentPrice,String currencyCode){

    }

    public static void uploadRegistrationEvent(){

    }

    public static void uploadUpdateEvent(String notify){

    }

    public static void uploadInstallEvent(String notify){

    }

    public static void showPlusOneButton(String url, int offset_x, int offset_y){

    }

    public static void hidePlusOneButton(){

    }

    public static native void setDeepLinkParams(String key, String content);

    public static native String getNativeLocStr(String key);

    public static void setBrightness(float brightness){

    }

    static public native void setOpenUrl(String url);

    public static native void setPerformResumeLightLoad(boolean isPause);

    public static native boolean getCanPlay();

    public static void openWebView(String urlStr, int x, int y, int width, int height) {
        Log.d("NFFUtils", "open webViw");
        FamilyFarm.sharedInstance().getWebViewHandler().displayWebView(urlStr, x, y, width, height);
    }

    public static void destroyWebView() {
        Log.d("NFFUtils", "destory webViw");
        FamilyFarm.sharedInstance().getWebViewHandler().removeWebView();
    }

    public static boolean isDeviceKindle() {
        try {
            String manufacturer = Build.MANUFACTURER;
            return manufacturer.contains("Amazon") || manufacturer.contains("Kindle Fire");
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDNSServersForCURL() {
        String dnsServers = "";
        List<String> listDns = getDNSServersList();
        if (listDns != null && listDns.size() > 0) {
            for (int i = 0; i < listDns.size(); ++i) {
                dnsServers += listDns.get(i);
                if (i + 1 < listDns.size()) {
                    dnsServers += ",";
                }
            }
        }
        return dnsServers;
    }
    /**
     * Returns the DNS server addresses of the active network as strings. It returns null below API
     * 26, or when the connectivity service, the active network or its link properties are missing.
     */
    public static List<String> getDNSServersList() {
        List<String> listDns = new ArrayList<String>();
        // getActiveNetwork and getLinkProperties need API 23 or later. This check requires API 26
        // (O), so every earlier version returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = FamilyFarm.getContext();
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return null;
            }
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties == null) {
                return null;
            }
            List<InetAddress> listDnsAddr = linkProperties.getDnsServers();
            for (InetAddress addr : listDnsAddr) {
                listDns.add(addr.getHostAddress());
            }
            return listDns;
        }

        return null;
    }
    /**
     * Returns the first DNS server address, or "" when the list is null or empty.
     */
    public static String getFirstDNSServer() {
        List<String> listDns = getDNSServersList();
        if (listDns != null && listDns.size() > 0) {
            return listDns.get(0);
        }
        return "";
    }

    /**
     * Cancels the alarm for each stored PendingIntent through the AlarmManager kept by
     * scheduleLocalNotifications. The list keeps its entries after cancelling.
     */
    public static void cancelAndClearNotifications(){
        System.out.print("Notification:: Cancel Notification");
        for(int i = 0; i < listPendingIntent.size(); i++){
            mAlarmManager.cancel(listPendingIntent.get(i));
        }
    }


    /**
     * Schedules a broadcast to NotificationCenter that carries the message as the "message" extra
     * and fires timeInstr seconds from now.
     */
    public static void scheduleLocalNotifications(String timeInstr,String message){

        int timeInSec = Integer.parseInt(timeInstr);
        System.out.println("Notification:: jordan in scheduleLocalNotifications " + timeInSec + "and message is" + message);

        Activity mCurrentActivity = FamilyFarm.sharedInstance();
        mAlarmManager = (AlarmManager) mCurrentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent(mCurrentActivity, NotificationCenter.class);
        mIntent.putExtra("message",message);
        mIntent.setComponent(new ComponentName(mCurrentActivity,
                NotificationCenter.class));
        // The request code goes up on every call. Android treats PendingIntents that differ only
        // in their extras as the same intent, so with a shared code FLAG_UPDATE_CURRENT would
        // merge them and each alarm would carry the newest message.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mCurrentActivity,
                notificationCount++, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Each PendingIntent is kept so that cancelAndClearNotifications can reach every alarm
        // later.
        listPendingIntent.add(pendingIntent);
        Date mDate = Calendar.getInstance().getTime();
        mDate.setHours(0);
        mDate.setMinutes(2);
        mDate.setSeconds(2);
        System.out.println("jordan going to set notifications");
        // RTC_WAKEUP is a wall-clock time that wakes the device. A timeInstr
        // that is not a decimal integer throws NumberFormatException at the parse above.
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInSec * 1000L, pendingIntent);


    }

    public static boolean checkIfAvailable(int urlPath) {
        System.out.println("checkIfAvailable called");
        return true;
    }

    public static boolean deleteFileAtPath(String path) {
        System.out.println("deleteFileAtPath called");
        return true;
    }

    public static char[] getTimeStringFromTimeStamp(double timeStamp) {
        System.out.println("getTimeStringFromTimeStamp " + timeStamp);
        return "Test String".toCharArray();
    }

    public static char[] getDocumentPath() {
        File rootPath = Environment.getExternalStorageDirectory();
        System.out.println("getDocumentPath called");
        return rootPath.getAbsolutePath().toCharArray();
    }

    public static String timeFormatted(int totalSecs) {
        System.out.println("timeFormatted called");
        return new String("Test String");
    }

    public static float getTimeDifference(int nsdate) {
        System.out.println("getTimeDifference called");
        return 1;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Tries to open the asset and closes it at once. Any exception, including a missing file,
     * gives false.
     */
    public static boolean isFileExistInApkAssets(String filename)
    {
        AssetManager assetManager = FamilyFarm.sharedInstance().getAssets();
        InputStream in;
        try {
            in = assetManager.open(filename);
            in.close();
            return true;
        } catch (Exception e) {
            Log.e("FFS-FILE", "File " + filename + " not existed in assets");
            return false;
        }
    }

    public static boolean printCurrentTime() {
        System.out.println("printCurrentTime called");
        return true;
    }

    public static Context getContext() {
        return FamilyFarm.sharedInstance();
    }

    public static boolean unzip(String zipFile, String location) {
        return Decompress.unzip(zipFile, location);
    }

    public static boolean copyFile(String src, String dest) {
        return FilesCopyManager.copyFileOrDir(src, dest);
    }

    /**
     * Returns the names under the given asset path, or an empty array when listing fails.
     */
    public static String[] listAssetsContents(String path) {
        String[] files = new String[0];
        AssetManager assetMgr = FamilyFarm.sharedInstance().getAssets();
        try{
            files = assetMgr.list(path);
        }catch (IOException e) {
            Log.e("NFFUtils", "listAssetsContents", e);
        }
        return files;
    }

    public void print() {
        System.out.println("print called");
        System.out.println("Testtttttt");
    }

    /**
     * Checks that the URL string parses, then opens it with an ACTION_VIEW intent. It returns
     * false when the string is malformed or no app can handle it.
     */
    public static boolean openURL(String url) {
        try {
            System.out.println("openURL called001");
            String encodedUrl = url;

            URL fixedURL = new URL(encodedUrl);
            // The URI is rebuilt from the URL's parts only as a check and for printing. The intent
            // below still uses the original string.
            URI uri = new URI(fixedURL.getProtocol(), fixedURL.getUserInfo(), fixedURL.getHost(), fixedURL.getPort(), fixedURL.getPath(), fixedURL.getQuery(), fixedURL.getRef());
            System.out.println(uri.toURL().toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(encodedUrl));
            FamilyFarm.sharedInstance().startActivity(intent);
            System.out.println("openURL called");
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts the write to the UI thread and returns true at once, so the clipboard may not yet hold
     * the text when this returns. A null string is never written.
     */
    public static boolean copyToClipBoard(final String pszStr) {
        FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                Log.i("", "Morgan:: NFFUtils copyToClipBoard runnable");
                ClipboardManager clipboardManager = (ClipboardManager) FamilyFarm.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboardManager != null && pszStr != null) {
                    clipboardManager.setText(pszStr);
                }
            }
        });
        return true;
    }

    /**
     * Reads the clipboard on the calling thread.
     */
    public static String getClipBoardText()
    {
        Log.i("NFFUtils", "Morgan:: NFFUtils getClipBoardText start");
        ClipboardManager clipboardManager = (ClipboardManager) FamilyFarm.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboardManager.getText();
        Log.i("NFFUtils", "Morgan:: NFFUtils getClipBoardText " + text);
        // An empty clipboard gives "".
        return text == null ? "" : text.toString();
    }

    /**
     * Returns the package versionName, or "" when the package lookup fails.
     */
    public static String getMajorVersionString() {
        String version = "";
        Activity context = FamilyFarm.sharedInstance();
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return version;
    }

    public static String getVersionString() {
        String version = null;
        String versionNumber = null;
        System.out.println("getVersionString called");
        try {
            Activity context = FamilyFarm.sharedInstance();
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionName;
            versionNumber = version + "." +pkgInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.i("NFFUtils", "Morgan:: NFFUtils::getVersionString Version Key Exception" + e.getMessage());
        }
        return versionNumber;

    }

    public static String getAppName() {
        Activity context = FamilyFarm.sharedInstance();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // If the lookup fails, the name falls back to "unknown".
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException ignored) {}
        return (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "unknown");
    }

    /**
     * Opens a plain-text send chooser or handler with one recipient, a subject and a body. It
     * returns false when no activity accepts ACTION_SEND.
     */
    public static boolean sendEmail(String subjectStr, String bodyStr, String recipient)
    {
        try {
            Activity context = FamilyFarm.sharedInstance();
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectStr);
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyStr);
            emailIntent.setType("text/plain");
            context.startActivity(emailIntent);
            return true;
        } catch (final ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the messaging app with a prefilled body. It returns false on devices without telephony
     * or when no app handles the intent.
     */
    public static boolean sendSMS(String bodyStr){
        Activity context = FamilyFarm.sharedInstance();
        try{
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.putExtra("sms_body", bodyStr);
                // "sms:" has no number, so the user picks the recipient in the messaging app.
                sendIntent.setData(Uri.parse("sms:"));
                context.startActivity(sendIntent);
                return  true;
            }
            return false;
        }catch(ActivityNotFoundException e){
            return false;
        }

    }

    public static char[] getLanguage() {

        System.out.println("getLanguage called");
        return (new String("en")).toCharArray();
    }

    public static boolean playMusicEnv()
    {
        System.out.println("playMusicEnv called");
        return true;
    }

    public static boolean pauseMusicEnv()
    {
        System.out.println("pauseMusicEnv called");
        return true;
    }

    public static boolean resumeMusicEnv()
    {
        System.out.println("resumeMusicEnv called");
        return true;
    }

    public static boolean stopMusicEnv()
    {
        System.out.println("stopMusicEnv called");
        return true;
    }

    public static boolean submitAchievement(String achievement_id, float percent_complete)
    {
        System.out.println("submitAchievement called");
        return true;
    }

    public static String getAppPerformanceUsage()
    {
        return null;

    }

    // static method name return a width string like XXXXX + YYY where XXXX is width and YYY is height
    // we can use font to decide the font size and response max width info
    public static String getActualContentSizeOld(String text, String fontName, String fontSizeStr, String maxWidthStr)
    {
        // Measures the text with a greedy word wrap in bold type and returns "width+height". The
        // width is the widest wrapped line measured, and the height is the line count of a
        // centered StaticLayout times the height of one line.
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        Rect bounds = new Rect();
        float mMaxWidth = 0;
        int maxTextWidth = Integer.parseInt(maxWidthStr);
        mPaint.setStyle(Paint.Style.FILL);

        Typeface font = Typeface.create(fontName, Typeface.BOLD);

        mPaint.setTypeface(font);

        int fontSize = Integer.parseInt(fontSizeStr);
        mPaint.setTextSize(fontSize);
        boolean bExist = false;
        // The text is split on single spaces, so consecutive spaces produce empty words.
        String[] words = text.split(" ");
        String strBuild = "";
        for(int i= 0; i < words.length; i++)
        {
            String candidate = strBuild + words[i];
            if(candidate != null || candidate.length() > 0 || !candidate.equalsIgnoreCase(" ")) {
                int widthLen = (int) Math.ceil(mPaint.measureText(candidate));
                // Adding this word would make the line reach or pass the maximum width, so the
                // current line is closed.
                if (widthLen >= maxTextWidth) {
                    // bExist false means the line was empty, so a single word is already too wide.
                    // The width is then capped at the maximum and measuring stops.
                    if (bExist == false) {
                        mMaxWidth = maxTextWidth;
                        break;
                    }
                    mPaint.getTextBounds(strBuild, 0, strBuild.length(), bounds);
                    int w = bounds.width();
                    if (w > mMaxWidth) {
                        mMaxWidth = w;
                    }
                    strBuild = "";
                    bExist = false;
                    // The index steps back so the same word is tried again at the start of a new
                    // line.
                    --i;

                } else {
                    // The word fits, so it is appended with a trailing space and the line is
                    // marked as non-empty.
                    strBuild = strBuild + words[i] + " ";
                    bExist = true;
                }
            }
        }
        // A width of 0 means no line was ever closed, so the whole text is measured in one piece.
        if(mMaxWidth==0)
        {
            mPaint.getTextBounds(text,0, text.length(),bounds);
            mMaxWidth = bounds.width();
        }



        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // The line height runs from the top to the bottom of the font metrics, which includes the
        // extra room above and below the glyphs.
        int singleLineHeight = (int) Math.ceil(fm.bottom - fm.top);

        TextPaint textPaint = new TextPaint(mPaint);
        StaticLayout layout = new StaticLayout(text, textPaint, maxTextWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        // Multiplies the number of lines StaticLayout produces at maxTextWidth by the height of
        // one line. For example, 3 lines of 24 px give 72.
        int totalHeight = layout.getLineCount() * singleLineHeight;

        Log.i("","fun+__Taylor::NFFUtils::getActualContentSize " + "current fontSize is " + fontSizeStr + " Max width is " + maxTextWidth + " width is " + layout.getWidth() + " perline height is " + singleLineHeight + "  total lines is " + layout.getLineCount() + "   text is " + text);
        return new String((int)mMaxWidth + "+" + totalHeight);

    }

    /**
     * Wraps the text the way Cocos2dxBitmap renders it and returns "width+height". The width is
     * the float width of the widest line, and the height is the number of lines times the height
     * of one line, so 180.0 px wide and 3 lines of 20 px gives "180.0+60". It throws
     * NumberFormatException if either number string is not an integer.
     */
    public static String getActualContentSize(String text, String fontName, String fontSizeStr, String maxWidthStr)
    {
        int fontSize = Integer.parseInt(fontSizeStr);
        int maxWidth = Integer.parseInt(maxWidthStr);

        String tmpText = Cocos2dxBitmap.refactorString(text);

        // 3 is the horizontal alignment passed to Cocos2dxBitmap
        Paint mPaint = Cocos2dxBitmap.newPaint(fontName, fontSize, 3);
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Uses the same top-to-bottom font metric as the old method, so heights from both methods
        // match for the same paint.
        int singleLineHeight = (int) Math.ceil(fm.bottom - fm.top);


        // Hard line breaks come first and over-wide paragraphs are then wrapped, so each array
        // element is one rendered line.
        String[] paragraphs = splitString(tmpText, maxWidth, mPaint);

        float logicWidth = 0;
        for(int i = 0; i < paragraphs.length; i++){
            float w = mPaint.measureText(paragraphs[i]);
            if ( w > logicWidth )
                logicWidth = w;
        }
        // Lines that are empty count toward the height because they are still array elements.
        int totalHeight = paragraphs.length * singleLineHeight;

        return new String(logicWidth + "+" + totalHeight);

    }

    /**
     * Splits the text at newlines and, when maxWidth is non-zero, breaks each paragraph wider than
     * maxWidth into lines with Cocos2dxBitmap. With maxWidth 0 only the newline split is applied.
     */
    private static String[] splitString(String inputText, int maxWidth, Paint mTextPaint) {
        // String.split drops trailing empty strings, so "a\n\n" gives one paragraph, and the
        // trailing blank lines add no height.
        String[] paragraphs =  inputText.split("\\n");
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        int singleLineHeight = (int) Math.ceil(fm.bottom - fm.top);

        if (maxWidth != 0) {
            LinkedList<String> allLineList = new LinkedList<String>();
            for (final String ps : paragraphs) {
                int width = (int) Math.ceil(mTextPaint.measureText(ps));
                // Measured widths are rounded up, so a paragraph is wrapped only when it is
                // strictly wider than maxWidth after rounding.
                if (width > maxWidth) {
                    List<String> lines = Cocos2dxBitmap.divideStringWithMaxWidth(ps, maxWidth, mTextPaint);
                    allLineList.addAll(lines);
                } else {
                    allLineList.add(ps);
                }
            }
            paragraphs = new String[allLineList.size()];
            allLineList.toArray(paragraphs);

        }
        return paragraphs;
    }

    public static void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the brightness as a fraction. It is the window's own override when one is set,
     * otherwise the system setting scaled from 0..255, or 1 when the system setting is missing.
     */
    public static float getBrightness() {
        float result;
        Activity context = FamilyFarm.sharedInstance();
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE means the window sets no brightness of its own.
        if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            try {
                // use system brightness when brightness is
                // automatic
                int system_brightness = android.provider.Settings.System
                        .getInt(context.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS);
                // Scales the system value from 0..255 to 0..1. For example, 128 gives about 0.502.
                result = system_brightness / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                Log.e("Error", "Cannot access system brightness");
                e.printStackTrace();
                result = 1;
            }
        } else {
            Log.i("AdjustBright", "in getBrightness-1: " + lp.screenBrightness);
            // A window override is already stored as 0..1, so it is returned as it is.
            result = lp.screenBrightness;
        }

        Log.i("AdjustBright", "in getBrightness-2: " + result);
        return result;
    }

    /**
     * Returns the bytes this app can still use on the data partition.
     */
    public static long getAvailableSpaceInBytes() {
        long freeSpace = Environment.getDataDirectory().getUsableSpace();
        Log.d("AvailableSpace", "path = " + Environment.getDataDirectory().getAbsolutePath());
        Log.d("AvailableSpace", "free sapce = " + freeSpace);
        return freeSpace;
    }

    public static void onKeyBackDown()
    {
        FamilyFarm.sharedInstance().exitGame();
    }
    /**
     * Returns the advertising ID that TrackingServiceHandler has stored, or "" while that field is
     * still null.
     */
    public static String getDeviceGAID()
    {
        String gcid = TrackingServiceHandler.google_adId;
        if(gcid==null)
        {
            gcid = "";
        }
        Log.d("GAID", " gcid = "+gcid);
        return gcid;
    }

    public static String getSerialNumber() {
        return Identity.getSerialId();
    }

    public static String getAndroidId() {
        return Identity.getAndroidId();
    }

    public static long getRAMSize() {
        long ramSize = getNumFromStr(Identity.getTotalMemorySize());
        // Shifting right by 10 divides by 1024 and truncates. For example, 3809072 gives 3719.
        return ramSize >> 10;
    }

    /**
     * Takes the leading number of the reported maximum CPU frequency and divides it by 1000 with
     * truncation. For example, "2208000" gives 2208.
     */
    public static long getCPUFrequency() {
        long maxFreq = getNumFromStr(Identity.getCpuMaxFreq());
        return maxFreq/1000;
    }

    // parses the leading digits of the string, 0 if there are none
    private static long getNumFromStr(String str) {
        // A null or empty string gives 0.
        if (str == null || str.isEmpty()) {
            return 0;
        }
        int index = 0;
        for (index = 0; index < str.length(); index++) {
            // 48 is the character code of '0', so digit is 0..9 only for ASCII digits. Scanning
            // stops at the first other character, so "123abc" gives 123 and "abc" gives 0.
            int digit  = str.charAt(index) - 48;
            if (digit < 0 || digit > 9) {
                break;
            }
        }
        long groupValue = 0;
        // Long.parseLong throws NumberFormatException when the leading digits go past the long
        // range, which happens from about 19 digits on.
        if (index > 0) {
            groupValue = Long.parseLong(str.substring(0, index));
        }
        return groupValue;
    }

    /**
     * Returns the country code of the current configuration locale, which can be "".
     */
    public static String getCountryCode () {
        Locale locale = FamilyFarm.sharedInstance().getResources().getConfiguration().locale;

        String countryCode = "";
        if (locale.getCountry() != null) {
            countryCode = locale.getCountry();
        }

        Log.d("getCountryCode", "country code = " + countryCode);
        return countryCode;
    }
    /**
     * Computes the HMAC-SHA256 of the input with the key, both encoded as UTF-8, and returns the
     * result as Base64. It returns "" when any step throws.
     */
    public static String GenerateSha256(String secretKey, String input) {
        String res = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            // Base64.DEFAULT ends the output with a newline, so the 32-byte MAC becomes 44
            // characters plus "\n". A caller comparing against a plain Base64 string must trim it
            // first.
            res = Base64.encodeToString(sha256_HMAC.doFinal(input.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        Log.i("", " GenerateSha256 result "+ res);
        return res;
    }

    /**
     * Throws an unchecked exception on the calling thread. No code in this class catches it.
     */
    public static void nativeCrashed() {
        throw new RuntimeException ( "This is a crash" ) ;
    }

    /**
     * Percent-encodes s with Uri.encode and keeps the characters listed in unescaped as they are.
     * For example, ("a b/c", "/") gives "a%20b/c". Any exception is rethrown as a
     * RuntimeException.
     */
    public static String urlEncoding( String s, String unescaped) {
        String encode = null;
        try {
            encode = Uri.encode(s, unescaped);
        }
        catch( Exception exception )
        {
            //if android os does not support utf-8, the function will throw errors.
            throw new RuntimeException("Broken VM does not support UTF-8");
        }

        return encode;
    }

    public static void gotoAppMarket() {
        Uri uri = Uri.parse("market://details?id=" + FamilyFarm.sharedInstance().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FamilyFarm.sharedInstance().startActivity(goToMarket);
    }

    /**
     * Stays 0 until getAppPID has found a matching process. getAppRAMUsage reads this value, so
     * getAppPID must be called first.
     */
    private static int appPID=0;
    public static void getAppPID()
    {
        final ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            // Only the first package of each process is checked, by substring. If several
            // processes match, the last one in the list sets the PID.
            if (runningAppProcessInfo.pkgList[0].contains("com.obterex.familyfarmcn")) {
                appPID = runningAppProcessInfo.pid;
            }
        }
    }

    /**
     * Joins architecture, version code, API level, CPU rate, RAM size and heap size from Identity
     * into one comma-separated string.
     */
    public static String getExtraDeviceInfo()
    {
        return "" +
                "arch:" + Identity.getArch() + ", "
                + "versionCode: " + Identity.getVersionCodeNum() + ", "
                + "APIlevel: " + Build.VERSION.SDK_INT + ", "
                + "CPUrate: " + Identity.getCpuMaxFreq() + ", "
                + "RAMsize: " + Identity.getRamMaxSize() + ", "
                + "heapsize: " + Identity.getHeapSize() + ""
                ;
    }

    /**
     * Returns the app's memory use in MB for the process ID stored by getAppPID.
     */
    public static float getAppRAMUsage()
    {
        float mem = 0;
        ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{appPID});
        // Before KitKat the total private dirty size is used. From KitKat on it is PSS minus
        // private clean pages. The values are in kB, and integer division by 1024 truncates to MB,
        // so PSS 153600 minus clean 10240 gives 140.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            mem = memoryInfoArray[0].getTotalPrivateDirty()/1024 ;
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            mem = (memoryInfoArray[0].getTotalPss()-memoryInfoArray[0].getTotalPrivateClean())/1024;
        }
        else
        {
            mem = (memoryInfoArray[0].getTotalPss()-memoryInfoArray[0].getTotalPrivateClean())/1024;
        }



        Log.i("mems", "" + " = " + ", " + "mem11 " + mem + ", " + "mem12 " + memoryInfoArray[0].getTotalPss() + ", " + "mem13 " + memoryInfoArray[0].getTotalPrivateDirty());
        return mem;
    }

    // copies a dump file into the public downloads folder
    public static Boolean saveDumpImage(String filePath, String outputFileName) {
        // The path and name are joined directly, so filePath must end with a separator, as in
        // "/dir/" + "FFSDumpFile_1".
        String fileName = filePath + outputFileName;
        FileInputStream inputStream = null;
        OutputStream os = null;
        try {
            inputStream = new FileInputStream(fileName);
            // The copy gets the same name in the public Downloads directory, and an existing file
            // with that name is overwritten.
            os = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + outputFileName);
            byte[] data = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read returns -1 at end of file. It returns false on any
            // IOException.
            while ((count = inputStream.read(data)) > 0) {
                os.write(data, 0, count);
            }

            inputStream.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;

    }

    /**
     * Copies each file whose name contains "FFSDumpFile_" from the folder to Downloads and deletes
     * the original only when its copy succeeded.
     */
    public static void saveDumpInfoToUserFolder(String dumpfilePath) {
        boolean isGranted = PermissionUtil.INSTANCE.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequestCallback() {
            @Override
            public void onPermissionGranted() {

            }
        });

        // The callback above does nothing, so when the permission is not already granted no file
        // is copied, on this call or later.
        if (!isGranted) {
            return;
        }

        try {
            File file = new File(dumpfilePath);
            if (file.exists()) {
                // list() returns null when the path is not a directory. The resulting exception
                // ends up in the generic catch below.
                String[] dumpFiles = file.list();
                for (int i = 0; i < dumpFiles.length; i++) {
                    if (dumpFiles[i].contains("FFSDumpFile_")) {
                        File dumpFile = new File(dumpfilePath, dumpFiles[i]);
                        Boolean result = saveDumpImage(dumpfilePath, dumpFiles[i]);
                        if (result) {
                            dumpFile.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // return the corresponding IPs based on the input url
    public static String getIPByHostName(String url) {
        String hostIp = "";
        try {
            // Resolves the host of the URL to one address. Any parse or lookup failure leaves the
            // result as "".
            String hostName = new URL(url).getHost();
            String hostAddress = InetAddress.getByName(hostName).getHostAddress();

            // Produces "host:443:addr_host:80:addr", two entries in curl's HOST:PORT:ADDRESS
            // resolve format joined by an underscore.
            hostIp = hostName + ":443:" + hostAddress;
            hostIp += "_" + hostName + ":80:" + hostAddress;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return hostIp;
    }
}
