/*
 * Gathers device facts: serial, Android ID, CPU details, memory sizes, heap limits and the app
 * version code. The values come from Build fields, from system services reached through the shared
 * FamilyFarm activity, and from text files under /proc and /sys. The file readers catch I/O errors
 * and return empty, partial or placeholder strings. getSerialId also logs the result of each of
 * the other probes, so calling it runs all of them.
 */
package com.obterex.familyfarmcn.Native;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.obterex.familyfarmcn.FamilyFarm;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public abstract class Identity
{
    private static final String TAG = "FFS-Identity";

    /**
     * Returns Build.SERIAL, or an empty string when it is null; a blank serial is returned as is
     * and only logged differently.
     */
    public static String getSerialId()
    {
        String id = Build.SERIAL;

        if (id == null)
        {
            Log.i(TAG, "serial number is null");
        }
        else if (id.equals(""))
        {
            Log.i(TAG, "serial number is a blank string");
        }
        else
        {
            Log.i(TAG, "serial number = " + id);
        }

        if (id == null)
        {
            id = "";
        }

        Log.d(TAG, "build.SERIAL = " + Build.SERIAL);
        Log.d(TAG, "build.DEVICE = " + Build.DEVICE);
        Log.d(TAG, "build.DISPLAY = " + Build.DISPLAY);
        Log.d(TAG, "build.FINGERPRINT = " + Build.FINGERPRINT);
        Log.d(TAG, "build.MANUFACTURER = " + Build.MANUFACTURER);
        Log.d(TAG, "build.MODEL = " + Build.MODEL);
        Log.d(TAG, "build.PRODUCT = " + Build.PRODUCT);
        Log.d(TAG, "build.USER = " + Build.USER);
        Log.d(TAG, "build.HOST = " + Build.HOST);
        Log.d(TAG, "build.ID = " + Build.ID);
        Log.d(TAG, "build.BOOTLOADER = " + Build.BOOTLOADER);
        Log.d(TAG, "android.id = " + getAndroidId());

        Log.d(TAG, "cpuinfo = " + Arrays.toString(getCpuInfo()));
        Log.d(TAG, "cpuSpeed = " + getCpuMaxFreq());
        Log.d(TAG, "totalMemo = " + getTotalMemorySize());
        Log.d(TAG, "arch = " +  getArch());

        return id;
    }

    /**
     * Maps a null ANDROID_ID setting to an empty string.
     */
    public static String getAndroidId() {
        FamilyFarm activity = FamilyFarm.sharedInstance();
        String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null) return "";
        return androidId;
    }


    /**
     * Returns the first line of cpu0's maximum-frequency file, or an empty string when it can't be
     * read.
     */
    public static String getCpuMaxFreq(){
        String result = "";
        try {
            // read data from the file in /sys dir
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            reader.close();
            result = line;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Element 0 joins the whitespace-separated fields of the first line from the third on, each
     * followed by a space, so "Processor : X rev 1" gives "X rev 1 ". Element 1 is the third field
     * of the second line. On I/O failure the elements keep whatever was filled so far.
     */
    public static String[] getCpuInfo(){
        String cpuInfoPath = "/proc/cpuinfo";
        String line="";
        String[] cpuInfo = {"", ""};
        String[] fields;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields = line.split("\\s+");
            cpuInfo[1] += fields[2];
            reader.close();


        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    public static String getTotalMemorySize(){
        StringBuilder strBuilder = new StringBuilder();
        // On API 16 and later, totalMem is in bytes and divided by 1024, so 2147483648 becomes
        // "2097152kB". Older versions join the fields after the label on the first /proc/meminfo
        // line, so "MemTotal: 2048000 kB" becomes "2048000kB".
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            //getMemTotal available for api16+, use calc the memory directly for api<=15
            ActivityManager actManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);;
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            strBuilder.append(totalMemory / (1024));
            strBuilder.append("kB");
        }else {
            try {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String[] fields = reader.readLine().split("\\s+");
                Log.i(TAG, Arrays.toString(fields));
                for (int i = 1; i < fields.length; i++) {
                    strBuilder.append(fields[i]);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strBuilder.toString();
    }

    public static String getArch(){
        String str = System.getProperty("os.arch");
        if(str == null) return "";
        return str;
    }

    /**
     * Takes the kilobyte count on the first /proc/meminfo line and rounds it up to whole
     * megabytes, so 2048001 gives 2001; an I/O failure yields "RAMsize unknown".
     */
    public static String getRamMaxSize(){

        String ramTotal ="";
        try {
            FileReader meminfo = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(meminfo, 2048);
            // The first line should be MemTotal
            String totalMem = reader.readLine();
            String[] fields = totalMem.split("\\s+");
            totalMem = fields[1];
            reader.close();

            int ram=0;
            if (totalMem != null) {
                float totalMemFloat = Float.parseFloat(totalMem);
                float totalMemMb = totalMemFloat / 1024;
                ram = (int) Math.ceil(totalMemMb);
            }
            ramTotal += ram;//M
        }catch (IOException e) {
            e.printStackTrace();
            ramTotal = "RAMsize unknown";
        }

        return ramTotal;
    }

    /**
     * Both memory classes are in megabytes; the result reads like
     * "largeHeapsize:512,heapsize:192".
     */
    public static String getHeapSize(){
        String largeHeapsize= "";
        String heapSize= "";
        ActivityManager am = ((ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass(); //in megabytes
        int largememoryClass = am.getLargeMemoryClass(); //in megabytes
        largeHeapsize += "largeHeapsize:" + largememoryClass + ",";
        heapSize += "heapsize:" + memoryClass;
        return largeHeapsize + heapSize;

    }

    /**
     * Any failure looking up the package is rethrown as a RuntimeException with a fixed message
     * and no cause.
     */
    public static int getVersionCodeNum(){
        int vCodeNum=0;
        try{
            vCodeNum = FamilyFarm.sharedInstance().getPackageManager().getPackageInfo(FamilyFarm.sharedInstance().getPackageName(), 0).versionCode;
        }catch (Exception e){
            throw new RuntimeException("error in vCode");
        }
        return vCodeNum;
    }

}
