/*
 * Declares six public int constants named as status codes, in a final class with no other members.
 */
package com.tencent.cloud.ekyc.ekycsdk.callback.statuscodes;

public final class StatusCodes {

    public static final int STATUS_CODE_1 = 2028875734;
    public static final int STATUS_CODE_2 = 1714446411;
    public static final int STATUS_CODE_3 = 1894100816;
    public static final int STATUS_CODE_4 = 919128031;
    public static final int STATUS_CODE_5 = 184637309;
    public static final int STATUS_CODE_6 = -1046611171;

}
