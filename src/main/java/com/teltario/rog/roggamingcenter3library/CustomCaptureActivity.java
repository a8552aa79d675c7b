/*
 * Replaces the scanner screen's layout with the library's own, with a styled title and a toolbar
 * whose back arrow closes the scanner. initializeContent hands the barcode view from that layout
 * back to the base CaptureActivity, which runs the scanning.
 */
package com.teltario.rog.roggamingcenter3library;

import android.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toolbar;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomCaptureActivity extends CaptureActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            Log.d(CommonDef.TAG, "Scanner: back key \r\n");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.custom_scanner_layout);

        TextView scan_title = (TextView)findViewById(R.id.ScannerText);
        BaseApplication.setTextTypeface(scan_title, BaseApplication.TYPEFACE_SEGOE);

        setActionBar((Toolbar)findViewById(R.id.ScannerToolbar));
        // getActionBar is non-null here because setActionBar was just called with the layout's
        // toolbar.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.asus_mac_back_ic);

        return (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    }
}
