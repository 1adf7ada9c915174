/*
 * Static helpers for the barcode screen: two draw bitmaps, and two call the CMS. CreateImage fills
 * a plain bitmap, and EncodeStringAsCode128BarcodeBitmap turns a zxing Code 128 bit matrix into
 * black and white pixels. GetAppBarcodeFromCMS and checkTokenStatus both check connectivity, then
 * call CmsRestClient.GetCmsIDs for the selected school with the given token and CMS URL. Each
 * returns its outcome as a Success or Failure Result rather than throwing IOException. Callers in
 * this package run both CMS methods on background threads.
 */
package com.peldano.fragment.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.peldano.RecdApplication;
import com.peldano.model.fusion.ID;
import com.peldano.mutable_shell.NetworkToolbox;
import com.peldano.retro.CmsRestClient;
import com.peldano.util.Guard;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.List;

public class BarcodeToolbox {
    private static final String TAG = "BarcodeToolbox";


    /**
     * Creates a Bitmap filled with the given background color.
     *
     * @param width int
     * @param height int
     * @param backgroundColor int
     * @return Bitmap
     */
    public static Bitmap CreateImage(
            int width,
            int height,
            int backgroundColor) {
        // ARGB_8888 stores 4 bytes per pixel, so a 200 by 100 image takes 80,000 bytes.
        Bitmap result = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setColor(backgroundColor);

        // Paint's default FILL style paints the whole bitmap in the background color.
        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    /**
     * Generates a Bitmap to display to the user using the barcode String
     *
     * @param barcodeForUser String
     * @param height int
     * @param width int
     * @return Bitmap
     */
    public static Bitmap EncodeStringAsCode128BarcodeBitmap(
            String barcodeForUser,
            int height,
            int width) {

        BitMatrix bitmatrix = null;
        try {
            // Note the difference between height / width and width / height.
            MultiFormatWriter writer = new MultiFormatWriter();
            // zxing treats width and height as minimums and widens the output if the content needs
            // more modules, so the real size is read back from the matrix below. Null hints means
            // the default margin.
            bitmatrix = writer.encode(barcodeForUser,
                    BarcodeFormat.CODE_128,
                    width,
                    height,
                    null);
        } catch (WriterException e) {
            // WriterException is wrapped unchecked, so a string that Code 128 cannot encode
            // reaches the caller as a RuntimeException.
            throw new RuntimeException(e);
        }
        int bmWidth = bitmatrix.getWidth();
        int bmHeight = bitmatrix.getHeight();


        // Pixels are row-major, index y * width + x: in a 200-wide matrix, point (3, 2) is at 403.
        int[] pixels = new int[bmWidth * bmHeight];

        for (int y = 0; y < bmHeight; y++) {
            int offset = y * bmWidth;
            for (int x = 0; x < bmWidth; x++) {
                pixels[offset + x] = bitmatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap result = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);

        // The stride equals bmWidth, which matches the row-major layout filled above.
        result.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

        return result;
    }

    /***
     * Fetches the user's app barcode from the CMS server.
     * @param progressAmount
     * @param context
     * @param p_fusionUrl
     * @param p_userFusionToken
     * @return Result | Error
     */
    public static Result<String> GetAppBarcodeFromCMS(final ProgressAmount progressAmount,
                                                      final Context context,
                                                      final String p_fusionUrl,
                                                      final String p_userFusionToken) {
        // The callback is only checked for null; this method never calls it.
        Guard.AssertIsNotNull(progressAmount);

        Log.d("print", context.toString());
        Log.d("print", p_fusionUrl);

        // Connectivity is checked first so that no request is attempted offline.
        if (!NetworkToolbox.IsConnectedToInternet(context)) {
            // generate a failed Result
            return new Failure<>("App is not connected to the internet.");
        }

        Result<List<ID>> getIdsResult;
        try {
            // Gets the IDs from the CMS.
            String schoolId = RecdApplication.getConfiguration().getSelectedSchool().school_id;
            // A failed Result passes its own error message on, while an IOException becomes a
            // fixed message.
            getIdsResult = CmsRestClient.GetCmsIDs(
                    schoolId,
                    p_userFusionToken, p_fusionUrl
            );
            if (!getIdsResult.isSuccess()) {
                return new Failure<>(getIdsResult.getErrorMessage());
            }
        } catch (IOException exception) {
            Log.e(TAG, "GetAppBarcodeFromFusion: ", exception);

            // Generate a Failure Result
            return new Failure<>("Please check the username and password and try again.");
        }

        // We called getIdsResult.isSuccess() above, therefore we know it works
        List<ID> ids = getIdsResult.getResult();
        // Only the first ID is used. A null list, an empty list, or a null or empty
        // AppBarcodeIdNumber all give the same Failure.
        if (ids == null || ids.size() == 0) {
            return new Failure<>("There is no barcode yet set up for you.");
        } else {
            if (ids.get(0).AppBarcodeIdNumber == null || ids.get(0).AppBarcodeIdNumber.isEmpty()) {
                return new Failure<>("There is no barcode yet set up for you.");
            } else {
                String barcode = ids.get(0).AppBarcodeIdNumber;
                return new Success<>(barcode);
            }
        }
    }
    /**
     * Makes the same connectivity check and GetCmsIDs call as GetAppBarcodeFromCMS, but ignores
     * the IDs. Any successful response counts as a valid token, and the Success carries a fixed
     * message rather than data.
     */
    public static Result<String> checkTokenStatus(final Context context,
                                                      final String p_fusionUrl,
                                                      final String p_userFusionToken) {

        Log.d("print", context.toString());
        Log.d("print", p_fusionUrl);

        if (!NetworkToolbox.IsConnectedToInternet(context)) {
            // generate a failed Result
            return new Failure<>("App is not connected to the internet.");
        }

        try {
            // Gets the IDs from the CMS.
            String schoolId = RecdApplication.getConfiguration().getSelectedSchool().school_id;
            Result<List<ID>> getIdsResult = CmsRestClient.GetCmsIDs(
                    schoolId,
                    p_userFusionToken, p_fusionUrl
            );
            if (!getIdsResult.isSuccess()) {
                return new Failure<>(getIdsResult.getErrorMessage());
            }
        } catch (IOException exception) {
            Log.e(TAG, "GetAppBarcodeFromFusion: ", exception);

            // Generate a Failure Result
            return new Failure<>("The token is not valid.");
        }
        return new Success<>("The token is valid.");


    }
}
