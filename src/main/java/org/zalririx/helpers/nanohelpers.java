/*
 * Static helpers called with an activity: ask for runtime permissions in three groups, switch the
 * Bluetooth adapter on or off, open a PDF through a chooser, and start bonding with a Bluetooth LE
 * device. Bonding runs as a chain: bondDevice stores the remote device in the static mdevice field
 * and opens a GATT connection with the shared callback. Once connected, the callback starts
 * service discovery. On success it reflectively calls createBond on mdevice and logs every service
 * and characteristic UUID. Because mdevice is one static field, a second bondDevice call replaces
 * the device that a pending discovery will bond.
 */
package org.zalririx.helpers;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class nanohelpers
{
    public static void requestPermission(Activity act)
    {
       Log.e("nanohelpers", "REQUESTING APP PERMISSIONS");

       // The request code comes back with the permission result, so 1234, 1235 and 1236 let the
       // caller tell the three permission groups apart.
       act.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 1234);
    }

    public static void requestPermission_2(Activity act)
    {
       Log.e("nanohelpers", "REQUESTING APP PERMISSIONS 2");

       act.requestPermissions(new String[] { Manifest.permission.ACCESS_NETWORK_STATE,  Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET }, 1235);
    }

    public static void requestPermission_3(Activity act)
    {
       Log.e("nanohelpers", "REQUESTING APP PERMISSIONS 3");

       act.requestPermissions(new String[] { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 1236);
    }

    public static void activateBluetooth()
    {
       BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
       // getDefaultAdapter returns null on devices without Bluetooth; there is nothing to switch then.
       if (btAdapter == null)
          return;
       if (!btAdapter.isEnabled())
       {
          // enable() only starts switching the adapter on, so isEnabled can still be false right
          // after this returns.
          btAdapter.enable();
       }
    }
    public static void deactivateBluetooth()
    {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null)
            return;
        // Mirrors activateBluetooth: disable is only asked for when the adapter reports itself
        // enabled.
        if (btAdapter.isEnabled())
        {
            btAdapter.disable();
        }
    }

    public static void setScreenOrientation(int orientation)
    {
    }

    public static void openPDF(Activity activity, String filename)
    {
       Log.e("nanohelpers", "OPENING PDF [AND-N+]: " + filename );
       File file = new File(filename);
       // The boolean result of setReadable is ignored, so a failure here does not stop the intent
       // from being sent.
       file.setReadable(true);
       Uri uri = Uri.fromFile(file);
       Intent intent = new Intent();
       // Only data and MIME type are set, and the chooser lists apps that accept a PDF file URI.
       intent.setDataAndType(uri, "application/pdf");
       Intent chooser = Intent.createChooser(intent, "Open Report");
       // The read grant is added to the chooser intent wrapping the view intent, not to the inner
       // intent itself.
       chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       activity.startActivity(chooser);
    }

    public static void sharePDF(Activity activity, String filename)
    {
        // Sharing delegates to openPDF, so it shows the same "Open Report" chooser.
        openPDF(activity, filename);
    }

    /**
     * One callback instance serves every connection opened by bondDevice, so all devices share its
     * handling.
     */
    private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("nanohelpers", "onConnectionStateChange status = "+status+" => "+newState);
            // Discovery is only started once the link is up, and onServicesDiscovered runs after it.
            if (newState == BluetoothProfile.STATE_CONNECTED){
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing on disconnect releases the client, and the gatt object cannot be reused
                // after that.
                gatt.close();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS){
                Log.i("onServicesDiscovered", "Discovered the device");
                try {
                    // createBond is invoked reflectively on the stored device
                    Class<?> clazz = Class.forName("android.bluetooth.BluetoothDevice");
                    Method createBondMethod = clazz.getMethod("createBond");
                    // The target is whatever bondDevice stored last. Any reflection or invocation
                    // failure lands in the catch below, and the service listing still runs.
                    Boolean returnValue = (Boolean) createBondMethod.invoke(mdevice);
                    Log.i("nanohelpers", "bond call return value: " + returnValue);
                } catch (Exception e) {
                    Log.e("nanohelpers", "Exception bonding: " + e.getMessage());
                }

                // The listing runs whatever the bond call returned.
                displayGattServices(gatt.getServices());

            }else {
                Log.w("onServicesDiscovered", "received: " + status);
            }
        }
    };

    /**
     * Only logs UUIDs: a null list returns at once, and an empty list logs nothing.
     */
    private static void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        String uuid = null;

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.i("nanohelpers", "Found Service: " + uuid);
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                uuid = gattCharacteristic.getUuid().toString();
                Log.i("nanohelpers", "Found Characteristic: " + uuid);
            }
        }
    }

    /**
     * Written by bondDevice before connecting and read by onServicesDiscovered, which runs later.
     */
    private static BluetoothDevice mdevice;

    public static void bondDevice(Activity act, String macAddress)
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("nanohelpers", "bondDevice() failed: mBluetoothAdapter null");
            return;
        }

        // A malformed address makes getRemoteDevice throw IllegalArgumentException rather than
        // return null, and this method does not catch it.
        BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
        if (mBluetoothDevice == null) {
            Log.e("nanohelpers", "bondDevice() failed: device null");
            return;
        }
        
        // Stored before connectGatt so the callback finds the device when discovery finishes.
        mdevice = mBluetoothDevice;

        // autoConnect is false, so this is a direct connection attempt; all results arrive on the
        // shared static callback, which closes the gatt once the link drops.
        mBluetoothDevice.connectGatt(act, false, mGattCallback);
 
    }

}
