/*
 * Plain mutable holder. The constants give code values 1 to 9 for connection results, device list
 * and state, backfat and ear-tag reads, and the two dialog buttons; both fields are public and set
 * directly.
 */
package com.example.yingzi_flutter_lfeartag.bean;

/**
 * What each event to Flutter carries: a STATE_* code and its message.
 */
public class LFCallBackFlutterBean {
    public static final int STATE_CONNECT_OK = 1;
    public static final int STATE_CONNECT_FAIL = 2;
    public static final int STATE_CONNECT_LOST = 3;
    public static final int STATE_DEVICE_LIST = 4;
    public static final int STATE_DEVICE_STATE = 5;
    public static final int STATE_BACKFAT = 6;
    public static final int STATE_EARTAG = 7;
    public static final int STATE_BTN_CANCEL = 8;
    public static final int STATE_BTN_CONFIRM = 9;

    public int code;
    public String message;
}
