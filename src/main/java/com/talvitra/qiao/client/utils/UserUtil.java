/*
 * Keeps the signed-in user's profile in a private SharedPreferences file and reads it back,
 * Base64-encoding each string field on write and decoding it on read; a second private file holds
 * only the first-app flag. setUser writes all profile keys in one commit, and getUser builds a new
 * User from the stored keys, defaulting each to "". The per-field getters, isLogin and the
 * edit-flag checks all go through getUser, so every call reads preferences again. updateUser and
 * deleteUser clear the whole profile file, and exceptions are caught and printed, so a failure
 * shows up only as a default or null result.
 */
package com.talvitra.qiao.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talvitra.qiao.client.sign.User;

import it.sauronsoftware.base64.Base64;

public class UserUtil {

    /**
     * Name of the profile file; isHuanXinLogin is stored here too, so clearing the profile also
     * resets it.
     */
    private static final String USER_FILE_NAME = "userinformation";

    private static final String USERID = "userId";
    private static final String NICKNAME = "nickName";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String SEX = "sex";
    private static final String AREA = "area";
    private static final String SIGNATURE = "signature";
    private static final String PHONE = "phone";
    private static final String HEADIMAGE = "headImage";
    private static final String ISTEACHER = "isTeacher";
    private static final String EDITFLAG = "editflag";

    /**
     * Extra profile keys, encoded and decoded like the upper-case ones in setUser and getUser.
     */
    private static final String idno = "idno";
    private static final String bankname = "bankname";
    private static final String zhifubao = "zhifubao";
    private static final String damount = "damount";

    /**
     * Kept in the profile file, so updateUser and deleteUser reset it to false.
     */
    private static final String isHuanXinLogin = "isHuanXinLogin";
    private static final String isFirstApp = "isFirstApp";
    /**
     * Not a key: getSpUse uses it as the name of the separate file, so the first-app flag survives
     * a clear() of the profile.
     */
    private static final String isFirstUse = "isFirstUse";

    /**
     * Only ever writes true, and nothing here resets it; getIsFirstApp reports false until this
     * has been called once.
     */
    public static void setIsFirstApp(Context mContext) {
        try {
            SharedPreferences.Editor editor = getEditorUse(mContext);
            editor.putBoolean(isFirstApp, true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getIsFirstApp(Context mContext) {
        return getSpUse(mContext).getBoolean(isFirstApp, false);
    }

    public static void setHuanXinLogin(Context mContext, boolean isLogin) {
        try {
            SharedPreferences.Editor editor = getEditor(mContext);
            editor.putBoolean(isHuanXinLogin, isLogin);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getHuanXinLogin(Context mContext) {
        return getSp(mContext).getBoolean(isHuanXinLogin, false);
    }

    /**
     * Returns what getUser decoded from the stored id, or null only when getUser itself returned
     * null.
     */
    public static String getUserId(Context mContext) {
        String userid = null;
        User u = getUser(mContext);
        if (u != null) {
            userid = u.getUserId();
        }
        return userid;
    }

    // WebActivity 传给网页的登录参数
    public static String getLoginParam(Context mContext) {
        // String concatenation turns a null id into the text "null" after userid=.
        return "userid=" + getUserId(mContext);
    }

    public static String getHeadImage(Context mContext) {
        String headImage = null;
        User u = getUser(mContext);
        if (u != null) {
            headImage = u.getHeadImage();
        }
        return headImage;
    }

    public static String getNiceName(Context mContext) {
        String niceName = null;
        User u = getUser(mContext);
        if (u != null) {
            niceName = u.getNickName();
        }
        return niceName;
    }

    public static String getDamount(Context mContext) {
        String damount = null;
        User u = getUser(mContext);
        if (u != null) {
            damount = u.getDamount();
        }
        return damount;
    }


    public static String getMobile(Context mContext) {
        String mobile = null;
        User u = getUser(mContext);
        if (u != null) {
            mobile = u.getPhone();
        }
        return mobile;
    }

    /**
     * Reads the boolean stored by setUser under ISTEACHER, false when none was saved.
     */
    public static boolean isTeacher(Context mContext) {
        User u = getUser(mContext);
        return u.isTeacher();
    }

    /**
     * Logged in means a non-empty decoded user id, so after deleteUser this returns false.
     */
    public static boolean isLogin(Context mContext) {
        boolean islogin = false;
        try {
            User u = getUser(mContext);
            if (u != null) {
                if (!TextUtils.isEmpty(u.getUserId()))
                    islogin = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return islogin;
    }

    /**
     * True only when a non-empty e-mail is stored; profiles saved without one report false.
     */
    public static boolean is7QiaoAccount(Context mContext) {
        boolean is7QiaoAccount = false;
        try {
            User u = getUser(mContext);
            if (u != null) {
                if (!TextUtils.isEmpty(u.geteMail()))
                    is7QiaoAccount = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is7QiaoAccount;
    }

    /**
     * True for a stored flag of "0" or an empty one; for example, "1" gives false.
     */
    public static boolean isEditFlag(Context mContext) {
        boolean editFlag = false;
        try {
            User u = getUser(mContext);
            if (u != null) {
                String flag = u.getEditflag();
                if ("0".equals(flag) || TextUtils.isEmpty(flag)) {
                    editFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editFlag;
    }

    /**
     * Narrower than isEditFlag: only an empty flag gives true, so a stored "0" gives true there
     * but false here.
     */
    public static boolean getEditFlag(Context mContext) {
        boolean editFlag = false;
        try {
            User u = getUser(mContext);
            if (u != null) {
                String flag = u.getEditflag();
                if (TextUtils.isEmpty(flag)) {
                    editFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editFlag;
    }

    /**
     * Writes every profile key in one commit and leaves isHuanXinLogin untouched; formatString
     * turns null fields into "" before encoding, and isTeacher is stored as a plain boolean.
     */
    public static void setUser(Context mContext, User user) {
        try {
            SharedPreferences.Editor editor = getEditor(mContext);
            editor.putString(USERID, Base64.encode(formatString(user.getUserId())));
            editor.putString(NICKNAME, Base64.encode(formatString(user.getNickName())));
            editor.putString(EMAIL, Base64.encode(formatString(user.geteMail())));
            editor.putString(PASSWORD, Base64.encode(formatString(user.getPassword())));
            editor.putString(SEX, Base64.encode(formatString(user.getSex())));
            editor.putString(AREA, Base64.encode(formatString(user.getArea())));
            editor.putString(SIGNATURE, Base64.encode(formatString(user.getSignature())));
            editor.putString(PHONE, Base64.encode(formatString(user.getPhone())));
            editor.putString(HEADIMAGE, Base64.encode(formatString(user.getHeadImage())));
            editor.putBoolean(ISTEACHER, user.isTeacher());
            editor.putString(EDITFLAG, Base64.encode(formatString(user.getEditflag())));
            editor.putString(idno, Base64.encode(formatString(user.getIdno())));
            editor.putString(bankname, Base64.encode(formatString(user.getBankname())));
            editor.putString(zhifubao, Base64.encode(formatString(user.getZhifubao())));
            editor.putString(damount, Base64.encode(formatString(user.getDamount())));
            // commit() writes synchronously on the calling thread; its boolean result is not
            // checked.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new User even when nothing was saved. If a decode throws partway through, the
     * partly filled User is returned rather than null.
     */
    public static User getUser(Context mContext) {
        User u = null;
        try {
            SharedPreferences sp = getSp(mContext);
            u = new User();
            u.setUserId(Base64.decode(sp.getString(USERID, "")));
            u.setNickName(Base64.decode(sp.getString(NICKNAME, "")));
            u.seteMail(Base64.decode(sp.getString(EMAIL, "")));
            u.setPassword(Base64.decode(sp.getString(PASSWORD, "")));
            u.setSex(Base64.decode(sp.getString(SEX, "")));
            u.setArea(Base64.decode(sp.getString(AREA, "")));
            u.setSignature(Base64.decode(sp.getString(SIGNATURE, "")));
            u.setPhone(Base64.decode(sp.getString(PHONE, "")));
            u.setHeadImage(Base64.decode(sp.getString(HEADIMAGE, "")));
            u.setTeacher(sp.getBoolean(ISTEACHER, false));
            u.setEditflag(Base64.decode(sp.getString(EDITFLAG, "")));
            u.setIdno(Base64.decode(sp.getString(idno, "")));
            u.setBankname(Base64.decode(sp.getString(bankname, "")));
            u.setZhifubao(Base64.decode(sp.getString(zhifubao, "")));
            u.setDamount(Base64.decode(sp.getString(damount, "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * Clear and write are two separate commits; the clear also drops isHuanXinLogin, so that flag
     * reads false until it is set again.
     */
    public static void updateUser(Context mContext, User user) {
        try {
            getEditor(mContext).clear().commit();
            setUser(mContext, user);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void deleteUser(Context mContext) {
        try {
            getEditor(mContext).clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getSp(Context mContext) {
        return mContext.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context mContext) {
        return getSp(mContext).edit();
    }

    private static SharedPreferences getSpUse(Context mContext) {
        return mContext.getSharedPreferences(isFirstUse, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditorUse(Context mContext) {
        return getSpUse(mContext).edit();
    }

    /**
     * Maps null to "" so the encoder is always given a string.
     */
    private static String formatString(String str) {
        return str == null ? "" : str;
    }

}
