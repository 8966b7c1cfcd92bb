/*
 * Exercises the static nanohelpers methods against a Robolectric-built MainActivity and the
 * shadowed Bluetooth stack, asserting on what each call leaves behind rather than on return
 * values. Permission requests are read back from the activity shadow, started intents from its
 * queue of started activities, and Bluetooth effects from the adapter, device and GATT shadows.
 * The bonding tests also read log lines written under the tag "nanohelpers", so exact message text
 * is part of what they check.
 */
package org.zalririx.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLog;
import org.welreza.labconnect.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class nanohelpersTest
{
    private static final String MAC = "00:11:22:AA:BB:CC";

    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own
     * untouched activity and shadow state.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Reads only the most recent request, so it must run right after each request call, and the
     * code and permission array must match exactly, order included.
     */
    private static void assertRequested(ShadowActivity shadow, int requestCode, String... permissions)
    {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    @Test
    public void requestPermissionsAskForEachGroupUnderItsOwnCode()
    {
        ShadowActivity shadow = shadowOf(activity);
        // Each group is expected under its own code: 1234 for storage, 1235 for network and 1236
        // for Bluetooth and location.
        nanohelpers.requestPermission(activity);
        assertRequested(shadow, 1234, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        nanohelpers.requestPermission_2(activity);
        assertRequested(shadow, 1235, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);
        nanohelpers.requestPermission_3(activity);
        assertRequested(shadow, 1236, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void activateThenDeactivateSwitchesTheAdapter()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting disabled makes the enable step observable, since an adapter already on would
        // let the first assertion pass by itself.
        shadowOf(adapter).setEnabled(false);
        nanohelpers.activateBluetooth();
        assertTrue(adapter.isEnabled());
        nanohelpers.deactivateBluetooth();
        assertFalse(adapter.isEnabled());
    }

    private void assertOpensChooser(File pdf)
    {
        // Takes the next queued started intent and removes it, so the second call sees the share
        // chooser rather than the open one again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open Report", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The flags are a bit mask, so the read-grant bit is tested with a mask rather than by
        // equality.
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The chooser wraps the real view intent, which must carry the file URI and the PDF MIME
        // type.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void openAndShareShowTheReportChooser() throws Exception
    {
        File pdf = File.createTempFile("report", ".pdf");
        pdf.deleteOnExit();
        // Gives the temp file some content so both calls work on a real, non-empty file at that
        // path.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        nanohelpers.openPDF(activity, pdf.getPath());
        assertOpensChooser(pdf);
        nanohelpers.sharePDF(activity, pdf.getPath());
        assertOpensChooser(pdf);
    }

    @Test
    public void bondDeviceBondsAndListsServicesOnceConnected()
    {
        nanohelpers.bondDevice(activity, MAC);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        // bondDevice is expected to open exactly one GATT connection to the device with this
        // address.
        assertEquals(1, shadowDevice.getBluetoothGatts().size());

        UUID serviceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
        UUID characteristicUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(characteristicUuid, BluetoothGattCharacteristic.PROPERTY_READ, 0));
        ShadowBluetoothGatt shadowGatt = shadowOf(shadowDevice.getBluetoothGatts().get(0));
        // The service must be registered before the connection event so that the discovery it
        // leads to can find the service and its characteristic.
        shadowGatt.addDiscoverableService(service);
        // Makes the shadowed createBond report success, so the test can expect the logged bond
        // result to be true.
        shadowDevice.setCreatedBond(true);

        // After this successful connection the test expects the bond result, the service and the
        // characteristic to appear in the log.
        shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        // Joining every message into one string lets each failing assertion print all that was
        // logged.
        String logged = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nanohelpers")) {
            logged += item.msg + "\n";
        }
        assertTrue(logged, logged.contains("bond call return value: true"));
        assertTrue(logged, logged.contains("Found Service: " + serviceUuid));
        assertTrue(logged, logged.contains("Found Characteristic: " + characteristicUuid));
        // The connection must stay open while connected and be closed once the disconnect event
        // arrives.
        assertFalse(shadowGatt.isClosed());
        shadowDevice.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowGatt.isClosed());
    }

    @Test
    public void bondDeviceWithoutAdapterConnectsNothing()
    {
        // With Bluetooth reported unsupported the default adapter is null, and support is restored
        // at once so the final remote-device lookup has an adapter again.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        nanohelpers.bondDevice(activity, MAC);
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // The null-adapter message must be the very first log entry under the tag.
        assertEquals("bondDevice() failed: mBluetoothAdapter null", ShadowLog.getLogsForTag("nanohelpers").get(0).msg);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().isEmpty());
    }
}
