/*
 * Keeps one image in three linked forms, a Bitmap, its encoded bytes and a Base64 string, filled
 * in from whichever form the constructor receives. A Bitmap is compressed to PNG bytes and then
 * encoded, bytes are decoded to a Bitmap and encoded, and a string is decoded to bytes and then to
 * a Bitmap.
 */
package com.zenreno.bmssupport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class HandlePhoto {
    byte[] bytes;
    Bitmap bitmap;
    String imageString;

    public HandlePhoto(Bitmap photo) {
        this.bitmap = photo;
        convertBitmapToByteArray();
    }

    public HandlePhoto(byte[] byteArray) {
        this.bytes = byteArray;
        convertByteArrayInToBitmap();
        convertByteArrayInToString();
    }

    public HandlePhoto(String image) {
        this.imageString = image;
        stringToBytes(image);
    }

    private void convertBitmapToByteArray() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 60.
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
        this.bytes = stream.toByteArray();
        convertByteArrayInToString();
    }

    /**
     * decodeByteArray returns null for bytes that are not a decodable image, which leaves bitmap
     * null.
     */
    private void convertByteArrayInToBitmap() {
        this.bitmap = BitmapFactory.decodeByteArray(this.bytes, 0, bytes.length);
    }

    /**
     * Encodes the given bitmap without touching the fields.
     */
    public String bitmapToString(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Overwrites bytes and bitmap but leaves imageString unchanged.
     */
    public void stringToBytes(String img) {
        byte[] byteArrayImage = Base64.decode(img, Base64.DEFAULT);
        this.bytes = byteArrayImage;
        convertByteArrayInToBitmap();
    }

    public void convertByteArrayInToString() {
        this.imageString = Base64.encodeToString(this.bytes, Base64.DEFAULT);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImageString() {
        return imageString;
    }
}
