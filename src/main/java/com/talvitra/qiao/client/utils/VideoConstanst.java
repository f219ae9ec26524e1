/*
 * Integer codes 0 to 9 that name video list categories and review states, such as newest, hottest,
 * released or checking; they carry no behaviour.
 */
package com.talvitra.qiao.client.utils;

public class VideoConstanst {

    public static final int NEWEST = 0;
    public static final int HOTEST = 1;
    public static final int COMMENTS = 2;
    public static final int SOMEPAISE = 3;
    public static final int FORMINE = 4;
    public static final int STUDENTED = 5;
    public static final int RELEASED = 6;
    public static final int CHECKING = 7;
    public static final int CHECK_NO_OK = 8;
    public static final int TEACHER_HOME_RELEASED = 9;//我的发布老师主页

}
