/*
 * Static helpers used across the app: JSON field readers that turn missing or null keys into null
 * or 0, parsing and formatting of strings, times and durations, device checks (services,
 * vibration, storage, display), a message notification, and start/stop wrappers for the app's
 * background services. The methods share no state except the public flag UpdateV, so they can be
 * called in any order. Several of them log through LogUtil, and some read saved values through
 * CommonSharedPreferences.
 */
package com.torlerix.owner.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Selection;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.ImageView;

import com.torlerix.owner.R;
import com.torlerix.owner.ui.GuardService;
import com.torlerix.owner.ui.HttpRequestService;
import com.torlerix.owner.ui.LocationService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static final String TAG = MqttClientUtil.class.getCanonicalName();
    public static final long DEFAULT_VIBRATE_DURATION = 1000;
    public static boolean UpdateV = false;


    /**
     * Returns the 32-character lowercase hex MD5 of the text, or null for null or "" input. Each
     * char is cast to a byte, so only its low 8 bits are hashed: 'A' becomes 0x41, and characters
     * above 0xFF lose their high byte. If the digest throws, the exception is swallowed and null
     * is returned.
     */
    public static String ToMD5(String plainText) {
        String s = null;
        if (plainText == null || plainText.equals("")) {
            return null;
        }
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");

            char[] charArray = plainText.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            for (int i = 0; i < charArray.length; i++) {
                byteArray[i] = (byte) charArray[i];
            }
            byte[] md5Bytes = md.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = md5Bytes[i] & 0xff;
                // Pads single-digit bytes so every byte takes two hex chars. For example, 0x0a
                // gives "0a" and not "a".
                if (val < 16)
                    hexValue.append("0");
                hexValue.append(Integer.toHexString(val));
            }
            s = hexValue.toString();

        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Returns null when obj or name is null, or when the key is absent or holds JSON null, since
     * isNull is true for both. A present value of the wrong type still throws JSONException from
     * getJSONArray.
     */
    public static JSONArray getJSONArrayFromJSONObject(JSONObject obj, String name) throws JSONException {
        JSONArray data = null;
        if (obj == null || name == null) {
            return data;
        }
        if (obj.isNull(name)) {
            LogUtil.log(TAG, "getStringFromJSONObject : obj.isNull(" + name + ") = true");
        } else {
            data = obj.getJSONArray(name);
        }
        return data;
    }
    /**
     * Same contract as the array reader: null for a null argument, an absent key or JSON null. A
     * non-object value throws JSONException.
     */
    public static JSONObject getJSONObjectFromJSONObject(JSONObject obj, String name) throws JSONException {
        JSONObject data = null;
        if (obj == null || name == null) {
            return data;
        }
        if (obj.isNull(name)) {
            LogUtil.log(TAG, "getStringFromJSONObject : obj.isNull(" + name + ") = true");
        } else {
            data = obj.getJSONObject(name);
        }
        return data;
    }

    /**
     * Returns null for a null argument, an absent key or JSON null. Otherwise getString converts
     * the stored value to a string.
     */
    public static String getStringFromJSONObject(JSONObject obj, String name) throws JSONException {
        String data = null;
        if (obj == null || name == null) {
            return data;
        }
        if (obj.isNull(name)) {
            LogUtil.log(TAG, "getStringFromJSONObject : obj.isNull(" + name + ") = true");
        } else {
            data = obj.getString(name);
        }
        return data;
    }

    /**
     * Returns 0 when the argument is null, the key is absent or the value is JSON null, so a
     * stored 0 cannot be told apart from a missing one.
     */
    public static int getIntFromJSONObject(JSONObject obj, String name) throws JSONException {
        int data = 0;
        if (obj == null || name == null) {
            return data;
        }
        if (obj.isNull(name)) {
            LogUtil.log(TAG, "getStringFromJSONObject : obj.isNull(" + name + ") = true");
        } else {
            data = obj.getInt(name);
        }
        return data;
    }

    /**
     * Counts a string as empty when it is null, "" or made only of space, tab, CR and LF. Any
     * other character, including other Unicode whitespace, makes it non-empty. For example, "
     * \t\n" gives true and " x " gives false.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.equals("")) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != ' ' && ch != '\t'
                    && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats epoch milliseconds with the default locale and time zone. A new SimpleDateFormat is
     * built on each call, so nothing is shared between callers.
     */
    public static String convertToTime(long time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return df.format(date);
    }

    /**
     * Matches the full class name of each running service against className. The loop stops at the
     * first match, and an empty list gives false.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean IsRunning = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                IsRunning = true;
                break;
            }
        }
        return IsRunning;
    }

    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Android's repeat index of 1 replays the pattern from its second element onward, while -1
     * plays it once.
     */
    public static void vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    /**
     * 计算距离Lat,Lon所需要的度数
     *
     * @param distance the distance
     * @return the double
     */
    public static double calcLatLonDegree(long distance) {
        // Divides the distance by a fixed factor. For example, 1117 gives 0.01.
        return distance / 111700.0;
    }

    /**
     * Blank input (as defined by isEmpty) gives 0. Anything else goes to parseInt, which does not
     * trim, so " 5" throws NumberFormatException.
     */
    public static int stringToInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        return Integer.parseInt(str);
    }

    /**
     * Blank input gives 0. Otherwise parseDouble trims surrounding whitespace and throws
     * NumberFormatException on non-numeric text.
     */
    public static double stringToDouble(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        return Double.parseDouble(str);
    }

    public static boolean isSDcardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getImgFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is a literal, so the name is "IMG_" followed by the date, an underscore
        // and the time, from the current clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    public static String trimString(String temp) {
        // Throws NullPointerException on null input.
        return temp.trim();
    }

    public static float dptoPx(int dp, int density) {

        // The math is done in int before the float return, so fractions are truncated. For
        // example, dp 10 at density 240 gives 2400/160 = 15, and dp 3 at density 120 gives 360/160
        // = 2.
        int px = (dp * density / 160);
        return px;
    }

    /**
     * Returns true only when the object is non-null, its "code" is neither of the two listed
     * codes, and its "state" is neither of the two listed states. A missing code or state reads as
     * null and passes its check.
     */
    public static boolean CheckServerResponse(JSONObject resultResponseJSONObject) throws JSONException {
        boolean isGood = false;
        if (resultResponseJSONObject != null) {
            String code = getStringFromJSONObject(resultResponseJSONObject, "code");
            if ("C9999".equals(code) || "C8888".equals(code)) {

            } else {
                String state = getStringFromJSONObject(resultResponseJSONObject, "state");
                if ("S11".equals(state) ||
                        "S99".equals(state)) {

                } else {
                    isGood = true;
                }
            }
        }
        return isGood;
    }

    public static float getUserratingStar(int credit) {
        // Maps the credit onto a five-point scale by halving it. For example, 7 gives 3.5 and 10
        // gives 5.0.
        float temp = credit * 5.0F / 10.0F;
        return temp;
    }
    

    public static String getImageRootPath() {
        // Concatenates the storage directory's path with a relative folder. The trailing slash
        // lets callers append a file name directly.
        return android.os.Environment.getExternalStorageDirectory() + "/51shunfendche/tmp/";
    }

    /**
     * Performs the same mounted-state check as isSDcardExist.
     */
    public static boolean checkSDCard() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 价格字符串转换成 Int
     */
    public static int parseRouteFeeInt(String price) {
        // Parses as float and truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3. Null
        // input throws NullPointerException, and non-numeric text throws NumberFormatException.
        float temp = Float.parseFloat(price);
        return (int) temp;
    }

    /**
     * 光标置于尾部
     * @param view
     */
    public static void setEditTextCursorTail(EditText view) {
        // Moves the caret only when the text is Spannable. Otherwise it does nothing.
        CharSequence text = view.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Returns true only when the view has a tag whose string form equals threadStr. An untagged
     * view gives false. A null threadStr with a tagged view throws NullPointerException.
     */
    public static boolean isCurImage(ImageView view, String threadStr) {
        boolean flag = false;
        if(view.getTag() != null) {
            String url = view.getTag().toString();
            LogUtil.log("tag", "url :"+url+",imgStr:"+threadStr);
            if(threadStr.equals(url)) {
                flag = true;
            }
        }

        return flag;
    }

    public static boolean judgeMoneyGreaterZero(int number) {
        return number > 0;
    }

    public static String getCurrentLoginUserId(Context mContext) {
        return CommonSharedPreferences.getPreferenceString(mContext, "USERINFO", "UserId", "");
    }

    /**
     * Keeps the first 3 and last 4 characters around a fixed mask: "12345678901" gives
     * "123-****-8901". Inputs shorter than 4 characters throw StringIndexOutOfBoundsException. A
     * 5-character input overlaps: "12345" gives "123-****-2345".
     */
    public static String hidePhoneMiddleText(String phone) {
        StringBuilder sb = new StringBuilder();
        String start = phone.substring(0, 3);
        String end = phone.substring(phone.length() - 4);
        sb.append(start).append("-").append("****").append("-").append(end);
        return sb.toString();
    }

    public static DisplayMetrics getScrreenDisplayMetrics(Activity activity) {
        // Fills a fresh DisplayMetrics from the activity's default display on each call.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * 载入媒体源并获取时长
     * @param filePath 音频文件地址
     * @return 返回毫秒数
     */
    public static int getMediaDuration(String filePath) {
        // Stays 0 when the path is blank or when setting up or preparing the player throws one of
        // the caught exceptions.
        int duration = 0;
        if (!isEmpty(filePath)) {
            MediaPlayer mediaPlayer = null;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.setLooping(false);
                // prepare() blocks until the source is loaded, so the duration is ready right
                // after it.
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the player on both success and failure so its native resources are
                // freed.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
            }
        }

        return duration;
    }

    /**
     * 格式化语音聊天时间显示
     * @param duration 毫秒数
     * @return String
     */
    public static String formatVoiceChatDuration(int duration) {
        String durationStr = null;
        // Returns null for zero or negative input. It also returns null when the duration is under
        // one second, because both minute and second are then 0 and neither branch assigns.
        if(duration <= 0) {
            return durationStr;
        }

        // Whole seconds are split into minutes and leftover seconds. 75000 gives "1'15\"", 45000
        // gives "45\"", and 120000 gives "2'0\"".
        int second = (duration / 1000) % 60;
        int minute = (duration / 1000) / 60;
        if(second > 0) {
            if(minute > 0) {
                durationStr = new StringBuilder().append(minute).append("'").append(second).append("\"").toString();
            }else {
                durationStr = new StringBuilder().append(second).append("\"").toString();
            }
            
        }else {
            if(minute > 0) {
                durationStr = new StringBuilder().append(minute).append("'").append("0\"").toString();
            }
        }

        return durationStr;
    }

    /**
     * Posts a launcher-style notification that opens MainActivity. The fixed value 2 serves as
     * both the PendingIntent request code and the notification id, so repeated calls replace the
     * existing notification instead of adding new ones.
     */
    public static void addNotifyToMsgCentreActivity(Context context) {
        int titleId = R.string.newMsg_prompt;
        int nextNotificationId = 2;
        int imgId = R.drawable.icon_news_notify;
        String Title = context.getString(titleId);
        String Content = null;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(imgId, "来信息了", System.currentTimeMillis());
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(context, (com.torlerix.owner.ui.MainActivity.class));

        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(context, nextNotificationId, notificationIntent, 0);

        notification = new Notification.Builder(context).setSmallIcon(imgId).setTicker("来信息了").setContentTitle(Title).setContentText(Content).setContentIntent(contentIntent).build();
        // Plain assignment replaces any flags and defaults the builder set, leaving only
        // auto-cancel on tap and the default sound.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        mNotificationManager.notify(nextNotificationId, notification);
    }

    /**
     * 获取当前应用程序版本号
     * @param context
     * @return int
     */
    public static int getVersionCode(Context context) {
        // Stays 0 if the package manager cannot find this app's own package.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 判断当前应用程序是否为新安装或是新版本
     * @param context
     * @return ture表示首次启动或是新版本，false就不是
     */
    public static boolean isAppFirstStart(Context context) {
        // Compares the installed version code with the saved one. Any difference, including a
        // saved value that was never written, returns true. This method only reads and writes
        // nothing, so it keeps returning true until the saved code is updated.
        int currentVirsionCode = getVersionCode(context);
        int startedAppVirsionCode = CommonSharedPreferences.getVirsionCode(context);

        return currentVirsionCode != startedAppVirsionCode;
    }

    public static void startGuardService(Context context) {
        Intent intent = new Intent(context,GuardService.class);
        // startService on a service that is already running delivers another start command and
        // does not create a second instance.
        context.startService(intent);
    }

    public static void stopGuardService(Context context) {
        Intent intent = new Intent(context,GuardService.class);
        context.stopService(intent);
    }

    public static void startLocationService(Context context) {
        Intent intent = new Intent(context,LocationService.class);
        context.startService(intent);
    }

    public static void stopLocationService(Context context) {
        Intent intent = new Intent(context,LocationService.class);
        context.stopService(intent);
    }

    /**
     * Starts the guard service first and then the location service. stopLoginService stops them in
     * the same order.
     */
    public static void startLoginService(Context context) {
        startGuardService(context);
        startLocationService(context);
    }

    public static void stopLoginService(Context context) {
        stopGuardService(context);
        stopLocationService(context);
    }

    public static void startHttpRequestService(Context context) {
        Intent intent = new Intent(context,HttpRequestService.class);
        context.startService(intent);
    }

    public static void stopHttpRequestService(Context context) {
        Intent intent = new Intent(context,HttpRequestService.class);
        context.stopService(intent);
    }

}
