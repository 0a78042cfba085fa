/*
 * Mutable static settings and flags shared across the app; BookTabHost reads and writes several of
 * them while building tabs.
 */
package com.melvovan.Contact2.Common;

public class ComData{
    public static int OpenMenuNum = 4; //默认是今日家联本
    public static boolean IsEdtorMode = false; //今日家联本事件是否为编缉模式
    public static int ServerEndTime = 17; //欲停止家长填写资料的时间 (建议小于24时)
    public static String FragmentType = "Internal";
    public static boolean IsOpenAPP = false;
    public static boolean IsServerOutTime = false;

}
