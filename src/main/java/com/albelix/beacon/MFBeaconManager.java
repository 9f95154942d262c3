/*
 * Starts a BLE scan for iBeacon advertisements of the regions listed in the club's config, logging
 * each match. startMonitoring builds one manufacturer-data filter per region UUID and starts the
 * scan with the shared callback. A match with any of the filters is reported.
 */
package com.albelix.beacon;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.util.Log;

import com.albelix.config.Config;
import com.albelix.utils.BluetoothUtils;

import org.json.JSONArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

/** Watches for the club's beacon regions (iBeacon proximity UUIDs) with a BLE scan. */
public class MFBeaconManager {
    private static final String TAG = MFBeaconManager.class.getName();
    /**
     * Created eagerly; the same callback object is reused by every startMonitoring call.
     */
    private static final MFBeaconManager instance = new MFBeaconManager();

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.i(TAG, "In region: " + result.getDevice().getAddress());
        }
    };

    public static MFBeaconManager getInstance() {
        return instance;
    }

    /**
     * Reads the config's regions on each call; it is 0 when the club or its beaconRegions list is
     * missing.
     */
    public int getRegionCount() {
        return Config.getInstance().getBeaconRegions().length();
    }

    /** Scans while Bluetooth is on; with it off there is no scanner, and nothing starts. */
    public void startMonitoring() {
        BluetoothLeScanner scanner = BluetoothUtils.adapter() == null ? null : BluetoothUtils.adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        JSONArray regions = Config.getInstance().getBeaconRegions();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        for (int i = 0; i < regions.length(); i++) {
            // A region string that is not a UUID makes fromString throw IllegalArgumentException,
            // and the method ends before startScan.
            UUID uuid = UUID.fromString(regions.optString(i));
            // The 18 bytes are the two fixed prefix bytes followed by the UUID's 16 bytes, high
            // half first. Bytes after the 18th, if any, are not compared, so the filter matches
            // any advertisement with this prefix.
            byte[] data = ByteBuffer.allocate(18).put((byte) 0x02).put((byte) 0x15)
                    .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
            byte[] mask = new byte[18];
            // An all-0xFF mask makes every one of the 18 bytes count in the match.
            java.util.Arrays.fill(mask, (byte) 0xFF);
            // The manufacturer id 0x004C is passed as given; the filter only matches data under
            // that id.
            filters.add(new ScanFilter.Builder().setManufacturerData(0x004C, data, mask).build());
        }
        // The scan uses default ScanSettings, and results arrive on the callback, which only logs
        // the device address.
        scanner.startScan(filters, new ScanSettings.Builder().build(), callback);
    }
}
