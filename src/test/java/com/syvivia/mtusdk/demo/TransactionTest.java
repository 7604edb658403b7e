/*
 * Runs transactions through the window. Each test connects the first device, types an amount and
 * starts a transaction or a request. It then plays the card holder with act and reads the log and
 * the authorization and result boxes, which hold indented TLV. CARD starts with a space so that,
 * appended to an action word, it makes one line.
 */
package com.syvivia.mtusdk.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TransactionTest extends DemoTestBase
{
    static final String CARD = " 4111111111111111";

    @BeforeEach
    void connect()
    {
        click("ConnectButton");
        // $12.50 shows up as 9F02 000000001250, which is twelve digits of cents.
        type("AmountField", "$12.50");
    }

    static void assertResultHas(String line)
    {
        assertTrue(text("ResultTextBox").contains(line), text("ResultTextBox"));
    }

    @Test
    void chipAndContactlessSendTheRequestThenWithQuickChipTheResult()
    {
        click("ContactlessButton");
        click("StartTransactionButton");
        assertEquals("PRESENT CARD", text("DisplayTextBox"));
        // A contactless transaction ignores a swipe, so neither box gets text.
        act("swipe" + CARD);
        assertEquals("", text("AuthorizationTextBox") + text("ResultTextBox"));

        act("tap" + CARD);
        // These tests pair 9F39 with the action: 07 for tap, 05 for insert, 90 for swipe and 01
        // for keyed entry.
        assertTrue(text("AuthorizationTextBox").contains(
            "\n    5A : 4111111111111111\n    9F02 : 000000001250\n"
            + "    9F39 : 07\n    9F36 : "), text("AuthorizationTextBox"));
        // Without Quick Chip the device waits for the host's answer.
        assertEquals("", text("ResultTextBox"));

        click("ChipButton");
        click("QuickChipCheckBox");
        click("StartTransactionButton");
        act("insert" + CARD);
        assertTrue(text("AuthorizationTextBox").contains("    9F39 : 05\n"));
        assertResultHas("  DFDF1A : 00\n");
    }

    @Test
    void swipeCompletesAnMSRTransactionWithAnAmountThatIsANumber()
    {
        click("MSRButton");
        // 12,50 is not read as a number, so nothing starts: the display stays empty and no result
        // comes.
        type("AmountField", "12,50");
        click("StartTransactionButton");
        act("swipe" + CARD);
        assertEquals("", text("DisplayTextBox") + text("ResultTextBox"));

        type("AmountField", "1");
        click("StartTransactionButton");
        act("swipe 411111111111111");
        // A 15-digit card number is padded with F to whole bytes, and an amount of 1 gives
        // 000000000100.
        assertResultHas("    5A : 411111111111111F\n    9F02 : 000000000100\n    9F39 : 90\n");
    }

    @Test
    void manualEntryTakesTheKeyedCardNumber()
    {
        click("StartManualEntryButton");
        assertEquals("ENTER CARD NUMBER", text("DisplayTextBox"));
        act("keys" + CARD);
        assertResultHas("    5A : 4111111111111111\n    9F02 : 000000001250\n    9F39 : 01\n");
    }

    @Test
    void pinEntryGivesThePINBlock()
    {
        click("StartPinEntryButton");
        assertEquals("ENTER PIN", text("DisplayTextBox"));
        act("keys 1234");
        // The expected block is 041234 followed by F up to 16 hex digits.
        assertLogEnds("[PINData : 041234FFFFFFFFFF]\n");
    }

    @Test
    void signatureGivesTheTouchedPoints()
    {
        click("StartRequestSignatureButton");
        assertEquals("PLEASE SIGN", text("DisplayTextBox"));
        act("touch 1,2 3,4");
        // The points come back as typed.
        assertLogEnds("[Signature : 1,2 3,4]\n");
    }

    @Test
    void cancelEndsThePendingTransaction()
    {
        click("MSRButton");
        click("StartTransactionButton");
        click("CancelTransactionButton");
        assertLogEnds("Cancel Transaction\n[TransactionStatus : TransactionCancelled]\n");
        act("swipe" + CARD);
        // The swipe after the cancel finds no transaction to complete.
        assertEquals("", text("ResultTextBox"));
    }

    @Test
    void resetReconnectsAndDropsPendingWork()
    {
        click("MSRButton");
        click("StartTransactionButton");
        click("ResetDeviceButton");
        // Reset logs a disconnect and then a reconnect, and a swipe after it gives no result.
        assertLogEnds("Reset Device\n[ConnectionState : Disconnected]\n[ConnectionState : Connected]\n");
        act("swipe" + CARD);
        assertEquals("", text("ResultTextBox"));
    }

    @Test
    void userEventsStartTheMatchingTransactionOnlyWhenChecked()
    {
        act("swipe" + CARD);
        assertLogEnds("[UserEvent : CardSwiped]\n");
        assertEquals("", text("ResultTextBox"));

        click("UserEventTransactionCheckBox");
        click("QuickChipCheckBox");
        for (String line : new String[] { "swipe 90", "insert 05", "tap 07" })
        {
            // Each pair is an action word and the 9F39 value its transaction should report. Quick
            // Chip lets insert and tap reach a result without a host answer.
            act(line.split(" ")[0] + CARD);
            assertResultHas("    9F39 : " + line.split(" ")[1] + "\n");
        }
        act("touch");
        // A touch also starts a transaction, which asks for a card.
        assertLogEnds("[UserEvent : TouchPresented]\nStart Transaction\n[DisplayMessage : PRESENT CARD]\n[PRESENT CARD]\n");
    }

    @Test
    void hostDrivenFallbackRestartsAnUnreadableChipAsMSR()
    {
        click("ChipButton");
        click("StartTransactionButton");
        act("insert");
        // An insert with no card number cannot be read, and without the host-driven box only
        // TechnicalFallback is logged.
        assertLogEnds("[PRESENT CARD]\n[TransactionStatus : TechnicalFallback]\n");

        click("HostDrivenTransactionCheckBox");
        click("StartTransactionButton");
        type("DisplayTextBox", "");
        // The restart shows its message from the card holder's thread, queued to the JavaFX thread.
        CountDownLatch hold = new CountDownLatch(1);
        // The held task blocks the JavaFX thread, so anything the restart queues there waits for
        // countDown; the box was cleared just before so PRESENT CARD can be seen arriving.
        Platform.runLater(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        act("insert");
        // Read directly rather than through fx, which would queue behind the held task; an empty
        // text here shows the restart did not set the text on the card holder's thread.
        String held = DemoTestBase.<TextArea>node("DisplayTextBox").getText();
        hold.countDown();
        assertEquals("|PRESENT CARD", held + "|" + text("DisplayTextBox"));
        assertLogEnds("[TransactionStatus : TechnicalFallback]\nStart Transaction\n[DisplayMessage : PRESENT CARD]\n[PRESENT CARD]\n");
        act("swipe" + CARD);
        assertResultHas("    9F39 : 90\n");

        // With EMV only, the unreadable chip fails the transaction instead of falling back.
        click("EMVOnlyCheckBox");
        click("StartTransactionButton");
        act("insert");
        assertLogEnds("[PRESENT CARD]\n[TransactionStatus : TransactionFailed]\n");
    }
}
