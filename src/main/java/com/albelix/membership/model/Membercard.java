/*
 * Wraps the card JSON from the partner profile. The banner and code type can be overridden by
 * setters, and barCode draws the code as a bitmap with ZXing.
 */
package com.albelix.membership.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;

/** A member's card, as the partner profile gave it. */
public class Membercard {

    public enum BarCodeType {
        BARCODE39, QRCODE
    }

    private final JSONObject json;
    private String bannerImage;
    private String cardReadType;
    /**
     * Code 39 is used unless setCodetype changes it.
     */
    private BarCodeType codetype = BarCodeType.BARCODE39;

    public Membercard(JSONObject json) {
        this.json = json;
    }

    public String fullName() {
        return json.optString("fullName");
    }

    public String memberNo() {
        return json.optString("memberNo");
    }

    public String barcode() {
        return json.optString("barcode");
    }

    public String statusText() {
        return json.optString("statusText");
    }

    public String cardName() {
        return json.optString("cardName");
    }

    public String bannerImgUrl() {
        // A banner set through setBannerImage replaces the one in the card JSON.
        return bannerImage != null ? bannerImage : json.optString("bannerImgUrl");
    }

    public String getUserImage() {
        // Returns null, not "", when the card has no userImage.
        return json.optString("userImage", null);
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setCardReadType(String cardReadType) {
        this.cardReadType = cardReadType;
    }

    public BarCodeType getCodetype() {
        return codetype;
    }

    public void setCodetype(BarCodeType codetype) {
        this.codetype = codetype;
    }

    /** The card's code drawn in its type, black on white; null when the code cannot be drawn. */
    public Bitmap barCode(int width, int height) {
        try {
            // Every type other than QRCODE is drawn as Code 39.
            BarcodeFormat format = codetype == BarCodeType.QRCODE ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_39;
            // The matrix can differ from the requested size, so the loops below use the matrix's
            // own width and height.
            BitMatrix matrix = new MultiFormatWriter().encode(barcode(), format, width, height);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Pixels are stored row by row: with a matrix width of 300, the point x=5, y=2
                    // goes to index 2·300+5 = 605.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // Covers content the chosen format rejects, such as an empty or unsupported code
            // string. The caller then gets null instead of an exception.
            return null;
        }
    }
}
