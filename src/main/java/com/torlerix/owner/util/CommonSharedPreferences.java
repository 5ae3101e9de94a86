/*
 * Reads and writes single values in Android SharedPreferences files, where the caller names both
 * the file (DataBase) and the key, and the string constants group the file and key names by the
 * screen or data set that uses them. Each typed getter opens the named file in MODE_PRIVATE and
 * returns a default when the context is null or the key is absent. Each setter does nothing on a
 * null context and otherwise writes one key and commits it. The helpers at the end call these
 * getters and setters with fixed file and key names for screen size, clearing the publish page and
 * the started version code.
 */
package com.torlerix.owner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * <p>共享参数管理器</p>
 *
 */
public class CommonSharedPreferences {

    /*********************************登录页面使用的变量*************************************/
    public static final String LOGIN_SP = "LOGIN";//登录页面共享变量名
    public static final String LOGIN_SP_PHONENUMBER = "PhoneNumber";//用户所填手机号码变量名
    public static final String LOGIN_SP_LOGIN_PWD = "LoginPassword";//用户登录密码变量名

    /********************************首页地图等相关数据库变量**********************************/
    public static final String LOCAL_INFO_SP = "USERSETTING";
    /**
     * Written by setAppIsFirstStartAndVirsionCode and read back by getVirsionCode. Reads default
     * to 0 when nothing was ever stored.
     */
    public static final String LOCAL_INFO_STARTED_APP_VIRSION_CODE = "StartedAppVirsionCode";
    /**
     * Read by getScreenWidth with a default of 0, and the height key below is read by
     * getScreenHight the same way; neither is written in this class.
     */
    public static final String LOCAL_INFO_SCREEN_WIDTH = "ScreenWidth";
    public static final String LOCAL_INFO_SCREEN_HEIGHT = "ScreenHeight";
    public static final String LOCAL_INFO_SP_TOKEN = "Token";// 用户登录后标记身份的唯一Token
    public static final String LOCAL_INFO_SP_AUTO_LOGIN = "AutoLogin";// 是否为自动登录

    /************************************USERINFO变量******************************************/
    public static final String USER_INFO_SP = "USERINFO";
    public static final String USER_INFO_SP_USER_ID = "UserId";//用户id
    public static final String USER_INFO_SP_NICKNAME = "Nickname";//用户昵称
    public static final String USER_INFO_SP_SESSION = "Session";//用户session
    public static final String USER_INFO_SP_HEAD_IMG = "HeadImg";//用户头像url
    public static final String USER_INFO_SP_IDENTITY_AUTH_IDENTITY_NO = "IdentityAuthIdentityNo";//用户个人认证身份证号
    public static final String USER_INFO_SP_IDENTITY_AUTH_RECORD_ID = "IdentityAuthRecordId";//用户个人认证记录ID
    public static final String USER_INFO_SP_IDENTITY_AUTH_STATUS = "IdentityAuthStatus";//用户个人认证状态
    public static final String USER_INFO_SP_DRIVING_AUTH_RECORD_ID = "DrivingAuthRecordId";//用户驾驶认证记录ID
    public static final String USER_INFO_SP_DRIVING_AUTH_STATUS = "DrivingAuthStatus";//用户驾驶认证状态
    public static final String USER_INFO_SP_DRIVING_AUTH_VALIDITY = "DrivingAuthValidity";//用户驾驶证过期时间
    public static final String USER_INFO_SP_LINE_PROMPT = "LinePrompt";//用户发布路线后的提示
    public static final String USER_INFO_SP_CAR_AUTH_STATUS = "CarAuthStatus";//用户车辆认证状态
    public static final String USER_INFO_SP_FRIEND_VALIDATE = "FriendValidate";//添加好友验证消息时哪条信息用于显示提示
    public static final String USER_INFO_SP_GPS_LOCATION = "GpsLocation";//控制GPS定位
    public static final String USER_INFO_SP_ALLOW_GET_MY_LOCATION = "AllowGetMyLocation";//允许获取自己位置

    /***********************************发布页相关数据库变量*****************************************/
    //用于保存上一次退出发布页时的 座位，费用，备注信息
    public static final String PUBLISH_INFO_SP = "publish_info_sp";
    /**
     * All eight publish keys live in PUBLISH_INFO_SP. clearPublishData resets the two string keys
     * (costKey, memo) to "" and the six int keys to 0.
     */
    public static final String PUBLISH_INFO_SP_COSTKEY = "costKey";// 座位费 key值
    public static final String PUBLISH_INFO_SP_MEMO = "memo";// memo key值
    public static final String PUBLISH_REfUND_LIMT = "refund_limit";//退款
    public static final String PUBLISH_SEATS = "seats";//座位数
    public static final String PUBLISH_SEX = "sex"; //性别限制
    public static final String PUBLISH_BAG = "bag"; //是否可带行李
    public static final String PUBLISH_PET = "pet"; // 是否可带宠物
    public static final String PUBLISH_SMOKE = "smoke"; // 是否可抽烟

    /**
     * 获取共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @return string
     */
    public static String getPreferenceString(Context context, String DataBase, String key) {
        // This overload returns null, not an empty string, both when context is null and when the
        // key is missing, so callers must null-check the result.
        String strData = null;
        if (context != null) {
            // The file is opened again on every call rather than cached in a field, so each method
            // works independently of the others.
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            // If the key holds a value stored with a different type, SharedPreferences throws
            // ClassCastException instead of returning the default; the same holds for every typed
            // getter here.
            strData = sp.getString(key, null);
        }
        return strData;
    }

    /**
     * 获取共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @return boolean
     */
    public static boolean getPreferenceBoolean(Context context, String DataBase, String key) {
        // False stands for both "stored false" and "never stored", so callers cannot tell the two
        // apart.
        boolean b = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            b = sp.getBoolean(key, false);
        }
        return b;
    }

    /**
     * 获取共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @return Float
     */
    public static Float getPreferenceFloat(Context context, String DataBase, String key) {
        // The return type is a boxed Float, but the result is never null, because the 0.0f default
        // and getFloat's primitive result are autoboxed.
        Float ft = 0.0f;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            ft = sp.getFloat(key, 0.0f);
        }
        return ft;
    }

    /**
     * 获取共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @return Int
     */
    public static int getPreferenceInt(Context context, String DataBase, String key) {
        int it = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            it = sp.getInt(key, 0);
        }
        return it;
    }

    /**
     * 获取共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @return Long
     */
    public Long getPreferenceLong(Context context, String DataBase, String key) {
        // Unlike the other getters, this overload is an instance method, so it can only be reached
        // through an object of this class; the static overload below takes an explicit default.
        Long lg = 0L;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            lg = sp.getLong(key, 0L);
        }
        return lg;
    }

    /**
     * 获取共享的数据
     *
     * @param context  上下文
     * @param key      变量名
     * @param defValue 若未获取数据，返回的默认值
     * @return string
     */
    public static String getPreferenceString(Context context, String DataBase, String key, String defValue) {
        // defValue is returned in both the null-context case and the missing-key case, so a
        // caller's sentinel value covers both.
        String strData = defValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            strData = sp.getString(key, defValue);
        }
        return strData;
    }

    /**
     * 获取共享的数据
     *
     * @param context  上下文
     * @param key      变量名
     * @param defValue 若未获取数据，返回的默认值
     * @return boolean
     */
    public static boolean getPreferenceBoolean(Context context, String DataBase, String key, boolean defValue) {
        boolean b = defValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            b = sp.getBoolean(key, defValue);
        }
        return b;
    }

    /**
     * 获取共享的数据
     *
     * @param context  上下文
     * @param key      变量名
     * @param defValue 若未获取数据，返回的默认值
     * @return Float
     */
    public static Float getPreferenceFloat(Context context, String DataBase, String key, float defValue) {
        Float ft = defValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            ft = sp.getFloat(key, defValue);
        }
        return ft;
    }

    /**
     * 获取共享的数据
     *
     * @param context  上下文
     * @param key      变量名
     * @param defValue 若未获取数据，返回的默认值
     * @return Int
     */
    public static int getPreferenceInt(Context context, String DataBase, String key, int defValue) {
        int it = defValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            it = sp.getInt(key, defValue);
        }
        return it;
    }

    /**
     * 获取共享的数据
     *
     * @param context  上下文
     * @param key      变量名
     * @param defValue 若未获取数据，返回的默认值
     * @return Long
     */
    public static Long getPreferenceLong(Context context, String DataBase, String key, long defValue) {
        // The primitive long from getLong is boxed on return, so the result is non-null whatever
        // defValue is.
        Long lg = defValue;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            lg = sp.getLong(key, defValue);
        }
        return lg;
    }

    /**
     * 保存共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @param data    值
     */
    public static void setPreferenceBoolean(Context context, String DataBase, String key, Boolean data) {
        // With a null context nothing is written and no error is raised, so a later read still
        // sees the old value.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // putBoolean takes a primitive, so a null data argument is unboxed here and throws
            // NullPointerException.
            editor.putBoolean(key, data);
            // commit() writes to storage synchronously on the calling thread before returning. Its
            // boolean success result is discarded by every setter in this class.
            editor.commit();
        }
    }

    /**
     * 保存共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @param data    值
     */
    public static void setPreferenceFloat(Context context, String DataBase, String key, float data) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, data);
            editor.commit();
        }
    }

    /**
     * 保存共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @param data    值
     */
    public static void setPreferenceInt(Context context, String DataBase, String key, int data) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, data);
            editor.commit();
        }
    }

    /**
     * 保存共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @param data    值
     */
    public static void setPreferenceLong(Context context, String DataBase, String key, long data) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, data);
            editor.commit();
        }
    }

    /**
     * 保存共享的数据
     *
     * @param context 上下文
     * @param key     变量名
     * @param data    值
     */
    public static void setPreferenceString(Context context, String DataBase, String key, String data) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DataBase, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A null data value makes putString behave like remove(key), so a later
            // getPreferenceString without a default returns null again.
            editor.putString(key, data);
            editor.commit();
        }
    }

    /**
     * 获取屏宽
     *
     * @return int 返回类型
     */
    public static int getScreenWidth(Context context) {
        // Returns 0 when the width was never stored or context is null, so code that divides by or
        // scales with it must handle zero.
        return getPreferenceInt(context, LOCAL_INFO_SP, LOCAL_INFO_SCREEN_WIDTH, 0);
    }

    /**
     * 获取屏高
     *
     * @return int 返回类型
     */
    public static int getScreenHight(Context context) {
        return getPreferenceInt(context, LOCAL_INFO_SP, LOCAL_INFO_SCREEN_HEIGHT, 0);
    }

    /**
     * 清除发布页面保存的数据
     *
     * @param context
     */
    public static void clearPublishData(Context context) {
        // The keys are overwritten rather than removed. Afterwards the no-default string getter
        // returns "" instead of null for these keys. Each of the eight calls commits separately.
        setPreferenceString(context, PUBLISH_INFO_SP, PUBLISH_INFO_SP_COSTKEY, "");
        setPreferenceString(context, PUBLISH_INFO_SP, PUBLISH_INFO_SP_MEMO, "");
        setPreferenceInt(context, PUBLISH_INFO_SP, PUBLISH_REfUND_LIMT, 0);
        setPreferenceInt(context, PUBLISH_INFO_SP, PUBLISH_SEATS, 0);
        setPreferenceInt(context, PUBLISH_INFO_SP, PUBLISH_SEX, 0);
        setPreferenceInt(context, PUBLISH_INFO_SP, PUBLISH_BAG, 0);
        setPreferenceInt(context, PUBLISH_INFO_SP, PUBLISH_PET, 0);
        setPreferenceInt(context, PUBLISH_INFO_SP, PUBLISH_SMOKE, 0);
    }

    /**
     * 保存当前应用的版本号，标记该版本已启动过
     *
     * @param context
     */
    public static void setAppIsFirstStartAndVirsionCode(Context context) {
        // Whatever Util.getVersionCode returns is stored, overwriting any earlier value under the
        // started-version key.
        int currentVirsionCode = Util.getVersionCode(context);
        setPreferenceInt(context, LOCAL_INFO_SP, LOCAL_INFO_STARTED_APP_VIRSION_CODE, currentVirsionCode);
    }

    /**
     * 获取已保存的应用版本号
     *
     * @param context
     * @return int    返回类型
     */
    public static int getVirsionCode(Context context) {
        // 0 is returned when setAppIsFirstStartAndVirsionCode has never stored a value or context
        // is null.
        int virsionCode = getPreferenceInt(context, LOCAL_INFO_SP, LOCAL_INFO_STARTED_APP_VIRSION_CODE, 0);
        return virsionCode;
    }

}
