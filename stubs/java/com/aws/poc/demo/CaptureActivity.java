// Stand-in for the cheque-capture SDK com.aws.poc.demo (private, not served): the scanner needs a
// camera, a device that is not rebuilt. This activity has no screen; it returns at once the capture
// that the run supplies through system properties: com.aws.poc.demo.front and
// com.aws.poc.demo.back (paths of the two image files) and com.aws.poc.demo.cmc7 (the CMC7 line).
// Each may hold several values, comma-separated, that the captures return in turn (after the last,
// the first again); the turn starts over when the values change. With RESULT_OK the extra
// "scan_document" holds the ChequeData; without a capture it is cancelled.
package com.aws.poc.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CaptureActivity extends Activity {
    /** The values supplied at the last capture, and the captures made since they were. */
    private static String supplied;
    private static int captures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String front = System.getProperty("com.aws.poc.demo.front");
        String back = System.getProperty("com.aws.poc.demo.back");
        String cmc7 = System.getProperty("com.aws.poc.demo.cmc7");
        if (front != null && back != null && cmc7 != null) {
            String all = front + "\n" + back + "\n" + cmc7;
            if (!all.equals(supplied)) {
                supplied = all;
                captures = 0;
            }
            int turn = captures++;
            front = inTurn(front, turn);
            back = inTurn(back, turn);
            cmc7 = inTurn(cmc7, turn);
            try {
                ChequeData data = new ChequeData(cmc7, readImage(front), readImage(back));
                setResult(RESULT_OK, new Intent().putExtra("scan_document", data));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String inTurn(String values, int turn) {
        String[] each = values.split(",");
        return each[turn % each.length];
    }

    private static ChequeData.ChequeImage readImage(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return new ChequeData.ChequeImage(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }
}
