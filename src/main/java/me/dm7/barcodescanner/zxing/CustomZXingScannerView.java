package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scanner view of the scan screen, inflated from activity_scan.
 */
public class CustomZXingScannerView extends ZXingScannerView {

    /**
     * Declared here so that Kotlin callers see the handler type through this class.
     */
    public interface ResultHandler extends ZXingScannerView.ResultHandler {
    }

    public CustomZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
