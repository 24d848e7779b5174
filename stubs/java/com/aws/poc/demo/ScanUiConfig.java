// Stand-in for the cheque-capture SDK com.aws.poc.demo (private, not served): the scanner's screen
// settings, filled by the app. The stand-in scanner has no screen, so it reads none of them.
package com.aws.poc.demo;

public class ScanUiConfig {
    public boolean autoCapture;
    public boolean showProgress;
    public boolean showFrame;
    public boolean showGuide;
    public boolean showHint;
    public boolean showFlash;
    public boolean showCancel;
    public int cornerRadiusSmall;
    public float overlayAlpha;
    public String backHint;
    public String alignHint;
    public String frameHint;
    public String recognizingText;
    public String invalidChequeText;
}
