/*
 * Checks the main window at start and the features that need no card: the device list read from
 * the file that mtusdk.devices names, connecting and its status colour, device info, TLV parsing,
 * and the clear and expand buttons. READER and PIN_PAD are list entries of the form [connection
 * model] serial.
 */
package com.syvivia.mtusdk.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndDevicesTest extends DemoTestBase
{
    static final String READER = "[USB SIR-1] B1234567";
    static final String PIN_PAD = "[BLE SIP-2] P7654321";

    static List<String> devices()
    {
        // Copies the items on the JavaFX thread, so the list compared is a snapshot.
        return fx(() -> List.copyOf(DemoTestBase.<ComboBox<String>>node("DeviceAddressCB").getItems()));
    }

    static Object indicator()
    {
        return fx(() -> DemoTestBase.<Rectangle>node("StatusRectangle").getFill());
    }

    static void select(String device)
    {
        fx(() -> { DemoTestBase.<ComboBox<String>>node("DeviceAddressCB").setValue(device); return null; });
    }

    @Test
    void startShowsVersionAndDevices()
    {
        assertEquals(590, (double) fx(() -> stage.getHeight()));
        assertEquals("1\n", log());
        assertEquals(List.of(READER, PIN_PAD), devices());
        assertEquals(READER, fx(() -> DemoTestBase.<ComboBox<String>>node("DeviceAddressCB").getValue()));
    }

    @Test
    void scanRereadsTheDevicesFile(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("devices.txt");
        // Points the device list at a temporary file; the finally restores the path that
        // DemoTestBase sets, so later tests see the usual two devices.
        System.setProperty("mtusdk.devices", file.toString());
        try
        {
            String line = "CardReader TCP localhost:2000 SIR-9 T1 Lab Reader\n";
            Files.writeString(file, line);
            // Each Scan reads the file again: the line CardReader TCP localhost:2000 SIR-9 T1 Lab
            // Reader is listed as [TCP SIR-9] T1.
            click("ScanButton");
            assertEquals(List.of("[TCP SIR-9] T1"), devices());

            Files.writeString(file, line + "CardReader SERIAL /dev/ttyS0 SIR-3 S3 Desk\n");
            click("ScanButton");
            assertEquals(List.of("[TCP SIR-9] T1", "[SERIAL SIR-3] S3"), devices());

            Files.writeString(file, "");
            click("ScanButton");
            assertEquals(List.of(), devices());

            // No device listed: Connect and Disconnect do nothing.
            click("ConnectButton");
            click("DisconnectButton");
            assertEquals("1\n", log());
        }
        finally
        {
            System.setProperty("mtusdk.devices", "stubs/devices.txt");
        }
    }

    @Test
    void connectAndDisconnectLogStatesAndSetTheIndicator()
    {
        click("ConnectButton");
        assertTrue(log().endsWith("Connecting...\n[ConnectionState : Connecting]\n[ConnectionState : Connected]\n"));
        // Connected shows GREEN and Disconnected shows LIGHTGREEN.
        assertEquals(Color.GREEN, indicator());

        click("DisconnectButton");
        assertTrue(log().endsWith("Disconnecting...\n[ConnectionState : Disconnecting]\n[ConnectionState : Disconnected]\n"));
        assertEquals(Color.LIGHTGREEN, indicator());
    }

    @Test
    void selectingADeviceShowsItsOwnState()
    {
        click("ConnectButton");
        select(PIN_PAD);
        // Only the reader is connected, so the indicator follows the selected device's own state
        // rather than the last event.
        assertEquals(Color.LIGHTGREEN, indicator());
        select(READER);
        assertEquals(Color.GREEN, indicator());
    }

    @Test
    void infoLogsTheSelectedDevice()
    {
        select(PIN_PAD);
        click("DeviceInfoButton");
        // The PIN pad's connection and device details are logged with aligned labels.
        assertTrue(log().endsWith("getConnectionInfo...\n  DeviceType      - PINPad\n  ConnectionType  - BLE\n"
            + "  Address         - 00:1A:2B:3C:4D:5E\ngetDeviceInfo...\n  Name    - Lane 2 PIN Pad\n"
            + "  Model   - SIP-2\n  Serial  - P7654321\n"), log());
    }

    @Test
    void parseTLVIndentsNestedElements()
    {
        type("TLVInputTextBox", "F9 0C DFDF25 02 4142 FA 04 5A 02 4111");
        click("ParseTLVButton");
        // F9 0C holds 12 bytes: DFDF25 02 4142 and the constructed FA 04, whose 5A 02 4111 is
        // printed one level deeper, at two spaces per level.
        assertEquals("F9 : DFDF25024142FA045A024111\n  DFDF25 : 4142\n  FA : 5A024111\n    5A : 4111\n",
            text("TLVOutputTextBox"));

        // Long-form lengths (81, 82) and a primitive element after a constructed one.
        type("TLVInputTextBox", "9F02 81 02 0001 E1 82 0003 5F2A 00 9F39 01 07");
        click("ParseTLVButton");
        // E1 82 0003 takes 3 bytes, which hold 5F2A with length 0. That child is printed after
        // every top-level element, 9F39 included, not directly under E1.
        assertEquals("9F02 : 0001\nE1 : 5F2A00\n9F39 : 07\n  5F2A : \n", text("TLVOutputTextBox"));
    }

    @Test
    void clearEmptiesItsBoxesAndExpandTogglesTheHeight()
    {
        for (String box : List.of("MSRTextBox", "AuthorizationTextBox", "ResultTextBox", "DisplayTextBox"))
        {
            type(box, "x");
        }
        click("ClearButton");
        // Clear empties the log and three boxes but leaves DisplayTextBox alone, hence the final
        // x.
        assertEquals("||||x", String.join("|", log(), text("MSRTextBox"), text("AuthorizationTextBox"),
            text("ResultTextBox"), text("DisplayTextBox")));

        click("ExpandButton");
        // Expand switches the height between 325 and 590.
        assertEquals(325, (double) fx(() -> stage.getHeight()));
        click("ExpandButton");
        assertEquals(590, (double) fx(() -> stage.getHeight()));
    }
}
