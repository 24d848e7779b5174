// Stand-in for the cheque-capture SDK com.aws.poc.demo (private, not served): a captured cheque,
// its CMC7 line and both sides as base64 images (decoded to a Bitmap on demand).
package com.aws.poc.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.Serializable;

public class ChequeData implements Serializable {
    private final String label;
    private final ChequeImage front;
    private final ChequeImage back;

    public ChequeData(String label, ChequeImage front, ChequeImage back) {
        this.label = label;
        this.front = front;
        this.back = back;
    }

    public String getLabel() {
        return label;
    }

    public ChequeImage getFront() {
        return front;
    }

    public ChequeImage getBack() {
        return back;
    }

    public static class ChequeImage implements Serializable {
        private final String base64;

        public ChequeImage(String base64) {
            this.base64 = base64;
        }

        public String getBase64() {
            return base64;
        }

        public Bitmap getBitmap() {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }
}
