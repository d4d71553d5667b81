/*
 * Carries a loading dialog's title in a public field that starts null.
 */
package com.tencent.ocr.sdk.utils;

/**
 * Texts of a loading dialog.
 */
public class DialogMessage {
    public String messageTitle;
}
