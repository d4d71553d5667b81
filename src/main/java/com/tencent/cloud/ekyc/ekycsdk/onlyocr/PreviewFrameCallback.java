/*
 * Turns one camera preview frame into a Base64 JPEG for OCR. The NV21 frame is rotated, cropped to
 * the rect the activity computes for the camera size, compressed and sent through OcrDataManager
 * with the activity's result callback. Preview is then stopped through the camera holder. With no
 * holder, nothing happens.
 */
package com.tencent.cloud.ekyc.ekycsdk.onlyocr;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Base64;
import android.util.Log;

import com.tencent.cloud.ekyc.base.util.LogUtil;

import java.io.ByteArrayOutputStream;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final OcrRequestActivity activity;

    PreviewFrameCallback(OcrRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(activity.cameraHolder == null) {
            LogUtil.getInstance().error("OcrRequestActivity", "take one shot for cameraHolder is null!");
            return;
        }

        Camera.Size cameraSize = activity.cameraHolder.getCameraSize();
        // NV21 stores width*height luma bytes followed by half as many interleaved chroma bytes.
        // Example: 1280x720 gives 921600 + 460800 = 1382400 bytes.
        byte[] rotatedData = new byte[cameraSize.width * cameraSize.height * 3 / 2];

        int width = cameraSize.width;
        int height = cameraSize.height;

        // Rotate the NV21 preview frame by 90 degrees
        int previousPointer = 0;
        int nextPointer = width * height;
        int totalPointer = width * height *3/2;
        // Source column x becomes output row x, read bottom to top, so the rotated frame is
        // cameraSize.height wide and cameraSize.width tall.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                rotatedData[previousPointer ++] = data[y * width + x];
            }
        }

        // Chroma is written backwards from the end, two bytes per step: data[x] and then
        // data[x-1]. The lower index gets x-1, so each pair keeps its order.
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < height / 2; y++) {
                rotatedData[--totalPointer] = data[nextPointer + y * width + x];
                rotatedData[--totalPointer] = data[nextPointer + y * width + (x-1)];
            }
        }

        Rect preViewRect = activity.calculateFrameRect(cameraSize);
        LogUtil.getInstance().debug("OcrRequestActivity", "preViewRect: " + preViewRect.toString());

        int srcNv21_data_width = cameraSize.height;
        int srcNv21_data_height = cameraSize.width;

        int subLeft = preViewRect.left;
        int subTop = preViewRect.top;
        int subWidth = preViewRect.width();
        int subHeight = preViewRect.height();

        // Crop the rotated frame to the preview rect, keeping even offsets for the UV plane
        if((subLeft % 2) == 1)
        {
            // Chroma covers 2x2 luma blocks, so only the offsets are made even; width and height
            // stay as the rect gives them.
            subLeft -= 1;
        }
        if((subTop % 2) == 1)
        {
            subTop -= 1;
        }
        int subBottom = subTop + subHeight;

        byte[] subData = new byte[subWidth*subHeight*3/2];
        for(int y = subTop; y < subBottom; y ++)
        {
            System.arraycopy(rotatedData,  y*srcNv21_data_width + subLeft , subData, (y - subTop) * subWidth, subWidth);
        }

        // Chroma rows start at the rotated height and each covers two luma rows. Example: height
        // 1280, subTop 100 and subHeight 400 copy chroma rows 1330 to 1529.
        int subUVOffset = srcNv21_data_height;
        int subRectUVTop = subUVOffset + subTop/2;
        int subRectUVBottom = subUVOffset + subBottom/2;
        for(int y = subRectUVTop; y < subRectUVBottom; y ++)
        {
            System.arraycopy(rotatedData,   y*srcNv21_data_width + subLeft , subData, subHeight*subWidth + (y - subRectUVTop) * subWidth, subWidth);
        }

        YuvImage yuvImage = new YuvImage(subData, ImageFormat.NV21, preViewRect.width(),
                preViewRect.height(), null);

        int dataWidth = yuvImage.getWidth();
        int dataHeight = yuvImage.getHeight();

        Log.e("OcrRequestActivity", "dataWidth: " + dataWidth + " dataHeight:" + dataHeight);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight),
                75, out);
        byte[] result = out.toByteArray();
        String imageStr = new String(Base64.encode(result, Base64.NO_WRAP));
        OcrDataManager.getInstance().sendOcrImage(imageStr, activity.getApplicationContext(), activity.resultCallback);

        activity.cameraHolder.stopPreviewByOnPause();
    }
}
