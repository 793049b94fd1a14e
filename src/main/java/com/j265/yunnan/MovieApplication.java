/*
 * Sets up the process: it loads the native library "mg20pbase" and configures the global Universal
 * Image Loader when the application starts. It also holds player settings in plain fields with
 * matching getters and setters. Two of those setters, for the video and audio render IDs, also
 * update a render type name. A list of single-entry maps records a position per file path, and
 * setBreakPointTime keeps at most one entry per path. The static key and islogin fields are shared
 * across the process without needing the instance.
 */
package com.j265.yunnan;

import android.content.Context;
import android.util.Log;

import cn.valrerex.sdk.common.ValreRexApplication;

import com.cmcc.cmvsdk.main.MvSdkJar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MovieApplication extends ValreRexApplication {

    public static String key = "";
    public static boolean islogin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Android maps the name to libmg20pbase.so in the app's native library directory.
            System.loadLibrary("mg20pbase");
        } catch (Exception e) {
        }
        initImageLoader(getApplicationContext());
    }

    private void initMvSdk() {
        // Passes the application context, 1 and null to the SDK, and logs its return code.
        int returnValue = MvSdkJar.init(getApplicationContext(), 1, null);
        Log.e("my_log", "MvSdkJar.init:" + returnValue);
    }

    /**
     * Starts true, and is read and changed only through getCallStatus and setCallStatus.
     */
    private boolean isFirstCall = true;
    private int videoDecoderType = 0;
    private int audioDecoderType = 0;
    private static final int OUTLOG_CONSOLE = 0;
    private int outLogType = OUTLOG_CONSOLE;
    private String outlogPath = "";
    private int CpuMonitorFlag = 0;
    /**
     * Render type names are kept in step with videoRenderID and audioRenderID by their setters,
     * and have no setters of their own.
     */
    private String videoRenderType = "OPENGLES";
    private String audioRenderType = "OPENSLES";
    private int videoRenderID = 0;
    private int audioRenderID = 0;
    private int curFPSFlg = 0;
    private int ccFlg = 0;
    private int localCache = 0;
    private int localCacheTimeLength = 0;
    private String localCachePath = "";
    private int maxBitrate = 0;
    private int subtlDisMode = 0;
    private int logLevel = 0;
    private int trackBufferTime = 0;
    private float playSpeed = 1.0f;
    private int logcatFlag = 1;
    private int breakPointFlag = 0;
    /**
     * Each element maps one file path to one saved position.
     */
    private List<Map<String, Integer>> breakPointList = new ArrayList<Map<String, Integer>>();

    /**
     * Must run before any code uses ImageLoader.getInstance() to load images, which is why
     * onCreate calls it. With LIFO order the most recently requested images load first. Thread
     * priority is NORM_PRIORITY - 2, which is 3. The memory cache keeps one size per image, and
     * disc cache files are named by MD5 hash.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public boolean getCallStatus() {
        return isFirstCall;
    }

    public void setCallStatus(boolean status) {
        isFirstCall = status;
    }

    public int getVideoDecoderType() {
        return videoDecoderType;
    }

    public void setVideoDecoderType(int type) {
        videoDecoderType = type;
    }

    public int getAudioDecoderType() {
        return audioDecoderType;
    }

    public void setAudioDecoderType(int type) {
        audioDecoderType = type;
    }

    public String getVideoRenderType() {
        return videoRenderType;
    }

    public String getAudioRenderType() {
        return audioRenderType;
    }

    public int getVideoRenderID() {
        return videoRenderID;
    }

    /**
     * Only 0 and 1 change the type name, to "OPENGLES" and "SKIA". For example,
     * setVideoRenderID(1) and then setVideoRenderID(5) leaves the ID at 5 and the type at "SKIA".
     */
    public void setVideoRenderID(int id) {
        videoRenderID = id;
        if (videoRenderID == 0) {
            videoRenderType = "OPENGLES";
        }
        else if (1 == videoRenderID) {
            videoRenderType = "SKIA";
        }
    }

    public int getAudioRenderID() {
        return audioRenderID;
    }

    /**
     * Same rule as setVideoRenderID: 0 gives "OPENSLES", 1 gives "AUDIOTRACK", and any other ID
     * keeps the previous name.
     */
    public void setAudioRenderID(int id) {
        audioRenderID = id;
        if (audioRenderID == 0) {
            audioRenderType = "OPENSLES";
        }
        else if (1 == audioRenderID) {
            audioRenderType = "AUDIOTRACK";
        }
    }

    public void setOutlogType(int type) {
        outLogType = type;
    }

    public int getOutlogType() {
        return outLogType;
    }

    public void setOutlogPath(String value) {
        outlogPath = value;
    }

    public String getOutlogPath() {
        return outlogPath;
    }

    public void setCpuMonitor(int flg) {
        CpuMonitorFlag = flg;
    }

    public int getCpuMonitor() {
        return CpuMonitorFlag;
    }

    public void setCurFPS(int fps) {
        curFPSFlg = fps;
    }

    public int getCurFPS() {
        return curFPSFlg;
    }

    public void setCCFlg(int flg) {
        ccFlg = flg;
    }

    public int getCCFlg() {
        return ccFlg;
    }

    public void setLocalCacheFlg(int flg) {
        localCache = flg;
    }

    public int getLocalCacheFlg() {
        return localCache;
    }

    public void setLocalCacheTimeLength(int length) {
        localCacheTimeLength = length;
    }

    public int getLocalCacheTimeLength() {
        return localCacheTimeLength;
    }

    public void setLocalCachePath(String value) {
        localCachePath = value;
    }

    public String getLocalCachePath() {
        return localCachePath;
    }

    public void setMaximumBitrate(int bitrate) {
        maxBitrate = bitrate;
    }

    public int getMaximumBitrate() {
        return maxBitrate;
    }

    public void setSubtlDisplayMode(int mode) {
        subtlDisMode = mode;
    }

    public int getSubtlDisplayMode() {
        return subtlDisMode;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setTrackBufferTime(int value) {
        trackBufferTime = value;
    }

    public int getTrackBufferTime() {
        return trackBufferTime;
    }

    public void setLogcatFlag(int flag) {
        logcatFlag = flag;
    }

    public int getLogcatFlag() {
        return logcatFlag;
    }

    public void setPlaySpeed(float value) {
        playSpeed = value;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setBreakPointFlg(int flag) {
        breakPointFlag = flag;

    }

    public int getBreakPointFlg() {
        return breakPointFlag;
    }

    /**
     * Replaces the entry for a path by removing every map keyed by it, then appending a new one.
     * For example, [{a:10},{b:20}] with set("a", 30) becomes [{b:20},{a:30}], so an updated path
     * moves to the end.
     */
    public void setBreakPointTime(String filepath, int position) {

        if (breakPointList != null) {

            List<Map<String, Integer>> tempList = new ArrayList<Map<String, Integer>>();
            for (Map<String, Integer> m : breakPointList) {
                Set<String> keySet = m.keySet();
                for (String key : keySet) {
                    if (key.equals(filepath)) {
                        tempList.add(m);
                    }
                }
            }
            breakPointList.removeAll(tempList);

            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put(filepath, position);

            breakPointList.add(map);

        }

    }

    /**
     * Returns the position of the first map keyed by filepath, or 0 when the list is empty or has
     * no such path. Because setBreakPointTime keeps one entry per path, the first match is the
     * only one.
     */
    public int getBreakPointTime(String filepath) {

        int time = 0;
        if ((breakPointList != null) && (breakPointList.size() != 0)) {
            for (Map<String, Integer> m : breakPointList) {
                Set<String> keySet = m.keySet();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals(filepath)) {
                        time = m.get(key);
                        return time;
                    }
                }
            }
        }

        return time;
    }

    public int getBreakPointListSize() {
        return breakPointList.size();
    }

    /**
     * position must be from 0 to getBreakPointListSize() - 1, or ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public Map<String, Integer> getBreakPointListItem(int position) {
        if (breakPointList != null) {
            return breakPointList.get(position);
        }
        else {
            return null;
        }
    }

}
