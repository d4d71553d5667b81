/*
 * Builds the sorted list of field keys that the info-confirm step displays from an OCR result
 * object.
 */
package com.tencent.cloud.ekyc.ekycsdk.util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * JSON helpers of the info-confirm step.
 */
public class JsonUtils {

    /**
     * The field keys of an OCR result in alphabetical order: those of its CardInfo object and its
     * own top-level keys (edited values are written back there), without CardInfo itself.
     */
    public static List<String> sortJsonObject(JSONObject ocrResult) {
        // A TreeSet sorts and de-duplicates at once: top-level Name and CardInfo holding Sex and
        // Name give [Name, Sex].
        TreeSet<String> keys = new TreeSet<>();
        Iterator<String> topKeys = ocrResult.keys();
        while (topKeys.hasNext()) {
            keys.add(topKeys.next());
        }
        JSONObject cardInfo = ocrResult.optJSONObject("CardInfo");
        if (cardInfo != null) {
            Iterator<String> infoKeys = cardInfo.keys();
            while (infoKeys.hasNext()) {
                keys.add(infoKeys.next());
            }
        }
        // Removed after both passes, so it is dropped whichever level it came from.
        keys.remove("CardInfo");
        return new ArrayList<>(keys);
    }
}
