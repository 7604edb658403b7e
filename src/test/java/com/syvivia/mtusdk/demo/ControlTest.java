/*
 * Drives the device-control buttons of the main window. Each test fires controls by id through
 * DemoTestBase, usually after ConnectButton, and compares the tail of the output log with what the
 * device's answers and callbacks write there. Buttons that open a file chooser go through choose,
 * which needs xdotool and an X display. The last test skips Connect to show every call failing
 * with no events.
 */
package com.syvivia.mtusdk.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ChoiceBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ControlTest extends DemoTestBase
{
    /**
     * Sets the same slot in all three image choice boxes, each on the JavaFX thread, so that send,
     * set and show all act on that slot.
     */
    static void imageSlot(int id)
    {
        for (String box : List.of("SendImageIDChoiceBox", "SetImageIDChoiceBox", "ShowImageIDChoiceBox"))
        {
            fx(() -> { DemoTestBase.<ChoiceBox<Integer>>node(box).setValue(id); return null; });
        }
    }

    /**
     * action is the dialog's choice index, numbered as getAction numbers it. node finds these ids
     * in the dialog because the dialog is the newest window holding them. button is OKButton or
     * CancelButton.
     */
    static void configure(int action, String type, String value, String button)
    {
        click("ConfigurationButton");
        fx(() -> { DemoTestBase.<ChoiceBox<?>>node("ActionChoiceBox").getSelectionModel().select(action); return null; });
        type("TypeTextField", type);
        type("ValueTextField", value);
        click(button);
    }

    @Test
    void commandsComeBackInResponses()
    {
        click("ConnectButton");
        // The device answers with the command after a status prefix: 00 for a plain command and
        // 0000 for an extended one.
        type("CommandTextField", "C10102");
        click("SendCommandButton");
        click("SendExtendedCommndButton");
        assertLogEnds("Send Command\n[DeviceResponse : 00C10102]\nSend Extended Command\n[DeviceExtendedResponse : 0000C10102]\n");

        // An empty command logs only its heading and gets no response.
        type("CommandTextField", "");
        click("SendCommandButton");
        assertLogEnds("0000C10102]\nSend Command\n");
    }

    @Test
    void updateFirmwareSendsTheChosenFileInBlocks(@TempDir Path dir) throws Exception
    {
        click("ConnectButton");
        // The file is 2500 zero bytes; the expected 40 and 81 are 1024 and 2048 bytes of 2500 as
        // whole percentages, then 100 once everything is sent.
        choose("UpdateFirmwareButton", Files.write(dir.resolve("firmware.bin"), new byte[2500]));
        assertLogEnds("[OnProgress(40)]\n[OnProgress(81)]\n[OnProgress(100)]\n[OnResult(SUCCESS,)]\n");

        // A null file presses Escape, so only the heading is logged and nothing is sent.
        choose("UpdateFirmwareButton", null);
        assertLogEnds("[OnResult(SUCCESS,)]\nUpdate Firmware\n");
    }

    @Test
    void onlyASlotHoldingAnImageIsSetAndShown(@TempDir Path dir) throws Exception
    {
        click("ConnectButton");
        imageSlot(2);
        choose("SendImageButton", Files.write(dir.resolve("logo.bmp"), new byte[] { 1, 2 }));
        click("SetImageButton");
        click("ShowImageButton");
        assertLogEnds("sendImage(2,filedata) -> 0\nSet Front Page Image\nsetDisplayImage(2) -> 0\nShow Image\nshowImage(2) -> true\n");

        // Slot 4 never received an image, so setting it returns 1 and showing it returns false.
        imageSlot(4);
        click("SetImageButton");
        click("ShowImageButton");
        assertLogEnds("setDisplayImage(4) -> 1\nShow Image\nshowImage(4) -> false\n");
    }

    @Test
    void filesAreKeptUnderTheirID(@TempDir Path dir) throws Exception
    {
        Path file = Files.write(dir.resolve("config.bin"), new byte[] { 10, 11 });
        click("ConnectButton");
        type("FileTextField", "0102");
        choose("SendFileButton", file);
        type("GetFileTextField", "0102");
        click("GetFileButton");
        // The bytes 10 and 11 come back as 0A0B under ID 0102; an ID never sent gives FAIL and a
        // return of 1.
        assertLogEnds("sendFile(0102,filedata) -> 0\nGet File\n[OnResult(SUCCESS,0A0B)]\ngetFile(0102,filedata) -> 0\n");

        type("GetFileTextField", "0999");
        click("GetFileButton");
        assertLogEnds("Get File\n[OnResult(FAIL,)]\ngetFile(0999,filedata) -> 1\n");

        type("SecureFileTextField", "0103");
        // A secure file asks OnCalculateMAC, with type 0, over the data before the progress and
        // the result are reported.
        choose("SendSecureFileButton", file);
        assertLogEnds("Send Secure File\n[OnCalculateMAC(0,0A0B)]\n[OnProgress(100)]\n[OnResult(SUCCESS,)]\n"
            + "sendSecureFile(0103,filedata) -> 0\n");
    }

    @Test
    void displayMessageShowsTheMessage()
    {
        click("ConnectButton");
        type("DisplayMessageTextField", "7");
        click("DisplayMessageButton");
        assertEquals("MESSAGE 7", text("DisplayTextBox"));
        assertLogEnds("displayMessage(7) -> true\n");
    }

    @Test
    void challengeTokensAreFreshRandomBytes()
    {
        click("ConnectButton");
        type("GetChallengeTextField", "01");
        click("GetChallengeButton");
        String first = log();
        click("GetChallengeButton");
        // The second click's part of the log is whatever follows the first snapshot. It must be 16
        // upper-case hex digits and differ from the same-length tail of the first snapshot, which
        // holds the first click's lines.
        String second = log().substring(first.length());
        assertTrue(second.matches("Get Challenge\ngetChallengeToken\\(01\\) -> [0-9A-F]{16}\n"), second);
        assertNotEquals(second, first.substring(first.length() - second.length()));
    }

    @Test
    void configurationDialogRunsEachActionOnTheDevice()
    {
        click("ConnectButton");
        configure(1, "05", "AABB", "OKButton");
        // Cancel leaves only the heading, and the later get still returns AABB, so CCDD was never
        // written.
        configure(1, "05", "CCDD", "CancelButton");
        configure(0, "05", "", "OKButton");
        // Updating key 6 asks OnCalculateMAC over the value before the result, and getKeyInfo then
        // returns that value.
        configure(3, "06", "1122", "OKButton");
        configure(2, "06", "", "OKButton");
        assertLogEnds("[OnResult(SUCCESS,AABB)]\nsetConfigInfo(5,AABB) -> 0\nGet/Set Configuration\nGet/Set Configuration\n"
            + "getConfigInfo(5,) -> AABB\nGet/Set Configuration\n[OnCalculateMAC(6,1122)]\n[OnResult(SUCCESS,1122)]\n"
            + "updateKeyInfo(6,1122) -> 0\nGet/Set Configuration\ngetKeyInfo(6,) -> 1122\n");
    }

    @Test
    void aDeviceNotConnectedFailsWithoutEvents()
    {
        type("CommandTextField", "C1");
        type("GetFileTextField", "0102");
        type("DisplayMessageTextField", "7");
        for (String button : List.of("SendCommandButton", "SetImageButton", "ShowImageButton", "GetFileButton",
                                     "DisplayMessageButton", "GetChallengeButton"))
        {
            click(button);
        }
        configure(0, "05", "", "OKButton");
        // Without Connect, the log holds the 1 from start and then every call fails. The image
        // buttons act on slot 1, the boxes' value when none is chosen, and the challenge, whose
        // field is never typed, goes out with an empty argument.
        assertEquals("1\nSend Command\nSet Front Page Image\nsetDisplayImage(1) -> 1\nShow Image\nshowImage(1) -> false\n"
            + "Get File\ngetFile(0102,filedata) -> 1\nDisplay Message\ndisplayMessage(7) -> false\nGet Challenge\n"
            + "getChallengeToken() -> \nGet/Set Configuration\ngetConfigInfo(5,) -> \n", log());
    }
}
