// SDK stand-in: a card reader kept in memory; the card holder is played by cardHolderAction.
package com.syvivia.mtusdk;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StandInDevice implements IDevice, IDeviceControl, IDeviceConfiguration
{
    private final ConnectionInfo mConnectionInfo;
    private final DeviceInfo mDeviceInfo;
    private final Set<IEventSubscriber> mSubscribers = new CopyOnWriteArraySet<IEventSubscriber>();
    // Images, files, settings and keys, under "image<id>", "file<hex id>", "config<type>", "key<type>".
    private final Map<String, byte[]> mStore = new HashMap<String, byte[]>();
    private ConnectionState mState = ConnectionState.Disconnected;
    private int mTransactionCounter;

    // Pending work: a transaction (with its amount in cents), one waiting for the host's answer,
    // a PIN or a signature.
    private Transaction mTransaction;
    private long mCents;
    private boolean mAuthorizing;
    private boolean mPINRequested;
    private boolean mSignatureRequested;

    StandInDevice(ConnectionInfo connectionInfo, DeviceInfo deviceInfo)
    {
        mConnectionInfo = connectionInfo;
        mDeviceInfo = deviceInfo;
    }

    private static String hex(byte[] data)
    {
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    private void raise(EventType type, String value)
    {
        for (IEventSubscriber subscriber : mSubscribers)
        {
            subscriber.OnEvent(type, new BaseData(value));
        }
    }

    private void setState(ConnectionState state)
    {
        mState = state;
        raise(EventType.ConnectionState, state.name());
    }

    private boolean connected()
    {
        return mState == ConnectionState.Connected;
    }

    private void dropPendingWork()
    {
        mTransaction = null;
        mAuthorizing = mPINRequested = mSignatureRequested = false;
    }

    @Override
    public ConnectionInfo getConnectionInfo()
    {
        return mConnectionInfo;
    }

    @Override
    public DeviceInfo getDeviceInfo()
    {
        return mDeviceInfo;
    }

    @Override
    public synchronized ConnectionState getConnectionState()
    {
        return mState;
    }

    @Override
    public IDeviceControl getDeviceControl()
    {
        return this;
    }

    @Override
    public IDeviceConfiguration getDeviceConfiguration()
    {
        return this;
    }

    @Override
    public void subscribeAll(IEventSubscriber subscriber)
    {
        mSubscribers.add(subscriber);
    }

    @Override
    public synchronized boolean open()
    {
        setState(ConnectionState.Connecting);
        setState(ConnectionState.Connected);
        return true;
    }

    private boolean dropWorkAndGo(ConnectionState first, ConnectionState then)
    {
        if (!connected())
            return false;
        dropPendingWork();
        setState(first);
        setState(then);
        return true;
    }

    @Override
    public synchronized boolean close()
    {
        return dropWorkAndGo(ConnectionState.Disconnecting, ConnectionState.Disconnected);
    }

    @Override
    public synchronized boolean deviceReset()
    {
        return dropWorkAndGo(ConnectionState.Disconnected, ConnectionState.Connected);
    }

    private boolean respond(EventType type, String value)
    {
        if (connected())
            raise(type, value);
        return connected();
    }

    @Override
    public synchronized boolean send(IData command)
    {
        return respond(EventType.DeviceResponse, "00" + command.StringValue());
    }

    @Override
    public synchronized boolean sendExtendedCommand(IData command)
    {
        return respond(EventType.DeviceExtendedResponse, "0000" + command.StringValue());
    }

    @Override
    public synchronized boolean displayMessage(byte messageID, byte timeout)
    {
        return respond(EventType.DisplayMessage, "MESSAGE " + (messageID & 0xFF));
    }

    @Override
    public synchronized boolean showImage(byte id)
    {
        return connected() && mStore.containsKey("image" + id);
    }

    @Override
    public synchronized int setDisplayImage(byte id)
    {
        return showImage(id) ? 0 : 1;
    }

    @Override
    public synchronized byte[] getChallengeToken(byte[] challengeID)
    {
        byte[] token = new byte[8];
        new SecureRandom().nextBytes(token);
        return connected() ? token : null;
    }

    @Override
    public synchronized boolean startTransaction(Transaction transaction)
    {
        if (!connected())
            return false;
        try
        {
            mCents = new BigDecimal(transaction.getAmount()).movePointRight(2).longValue();
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        mTransaction = transaction;
        mAuthorizing = false;
        boolean manual = transaction.getPaymentMethods().contains(PaymentMethod.ManualEntry);
        return respond(EventType.DisplayMessage, manual ? "ENTER CARD NUMBER" : "PRESENT CARD");
    }

    @Override
    public synchronized boolean cancelTransaction()
    {
        if (connected())
            dropPendingWork();
        return respond(EventType.TransactionStatus, TransactionStatus.TransactionCancelled.name());
    }

    @Override
    public synchronized boolean requestPIN(PINRequest request)
    {
        mPINRequested = connected();
        return respond(EventType.DisplayMessage, "ENTER PIN");
    }

    @Override
    public synchronized boolean requestSignature()
    {
        mSignatureRequested = connected();
        return respond(EventType.DisplayMessage, "PLEASE SIGN");
    }

    // insert|swipe|tap <card number>, insert (a chip that cannot be read), touch [<x,y> ...], keys <digits>.
    synchronized void cardHolderAction(String action)
    {
        String[] words = action.trim().split("\\s+", 2);
        String input = words.length > 1 ? words[1] : "";

        if (!connected())
            return;
        switch (words[0])
        {
            case "insert":
                present(UserEvent.CardSeated, PaymentMethod.Contact, input, "05");
                break;
            case "swipe":
                present(UserEvent.CardSwiped, PaymentMethod.MSR, input, "90");
                break;
            case "tap":
                present(UserEvent.ContactlessCardPresented, PaymentMethod.Contactless, input, "07");
                break;
            case "touch":
                if (mSignatureRequested)
                {
                    mSignatureRequested = false;
                    raise(EventType.Signature, input);
                }
                else
                {
                    present(UserEvent.TouchPresented, null, input, null);
                }
                break;
            case "keys":
                if (mPINRequested)
                {
                    mPINRequested = false;
                    String block = String.format("0%X%s", input.length(), input);
                    raise(EventType.PINData, block + "F".repeat(16 - block.length()));
                }
                else
                {
                    read(PaymentMethod.ManualEntry, input, "01");
                }
                break;
        }
    }

    // With no transaction pending it is a user event; a transaction started meanwhile takes the same card.
    private void present(UserEvent event, PaymentMethod method, String card, String entryMode)
    {
        if (mTransaction == null)
            raise(EventType.UserEvent, event.name());
        if (method != null)
            read(method, card, entryMode);
    }

    private void read(PaymentMethod method, String card, String entryMode)
    {
        Transaction transaction = mTransaction;

        if (transaction == null || mAuthorizing || !transaction.getPaymentMethods().contains(method))
            return;
        if (card.isEmpty())
        {
            mTransaction = null;
            TransactionStatus end = transaction.getEMVOnly() ? TransactionStatus.TransactionFailed
                                                             : TransactionStatus.TechnicalFallback;
            raise(EventType.TransactionStatus, end.name());
            return;
        }
        mTransactionCounter++;
        if (method == PaymentMethod.Contact || method == PaymentMethod.Contactless)
        {
            raise(EventType.AuthorizationRequest, transactionData(card, entryMode, false));
            // Without Quick Chip the device waits for the host's answer, which this demo never sends.
            mAuthorizing = !transaction.getQuickChip();
            if (mAuthorizing)
                return;
        }
        mTransaction = null;
        raise(EventType.TransactionResult, transactionData(card, entryMode, true));
    }

    private static String tlv(String tag, String value)
    {
        int length = value.length() / 2;
        return tag + (length > 127 ? "81" : "") + String.format("%02X", length) + value;
    }

    // Length, then F9 { DFDF25 serial, [DFDF1A 00,] FA { 5A, 9F02, 9F39, 9F36, 9F26: SHA-256 of those } }.
    private String transactionData(String card, String entryMode, boolean result)
    {
        String emv = tlv("5A", card.length() % 2 == 0 ? card : card + "F")
                   + tlv("9F02", String.format("%012d", mCents))
                   + tlv("9F39", entryMode)
                   + tlv("9F36", String.format("%04X", mTransactionCounter & 0xFFFF));
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(HexFormat.of().parseHex(emv));
            emv += tlv("9F26", hex(Arrays.copyOf(digest, 8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        String f9 = tlv("F9", tlv("DFDF25", hex(mDeviceInfo.getSerial().getBytes(StandardCharsets.US_ASCII)))
                            + (result ? tlv("DFDF1A", "00") : "") + tlv("FA", emv));
        return String.format("%04X", f9.length() / 2) + f9;
    }

    // Sends the data in 1024-byte blocks, reporting each as a percentage, and keeps it under key.
    private int transfer(String key, byte[] data, IConfigurationCallback callback)
    {
        if (!connected())
            return 1;
        if (data == null || data.length == 0)
        {
            callback.OnResult(StatusCode.FAIL, null);
            return 1;
        }
        for (int block = 0; block < data.length; block += 1024)
        {
            callback.OnProgress((int) (Math.min(block + 1024, data.length) * 100L / data.length));
        }
        mStore.put(key, data);
        callback.OnResult(StatusCode.SUCCESS, null);
        return 0;
    }

    private boolean macAccepted(byte macType, byte[] data, IConfigurationCallback callback)
    {
        return connected() && callback.OnCalculateMAC(macType, data).getStatusCode() == StatusCode.SUCCESS;
    }

    @Override
    public synchronized int updateFirmware(int type, byte[] data, IConfigurationCallback callback)
    {
        return transfer("firmware", data, callback);
    }

    @Override
    public synchronized int sendImage(byte id, byte[] data, IConfigurationCallback callback)
    {
        return transfer("image" + id, data, callback);
    }

    @Override
    public synchronized int sendFile(byte[] fileID, byte[] data, IConfigurationCallback callback)
    {
        return transfer("file" + hex(fileID), data, callback);
    }

    @Override
    public synchronized int sendSecureFile(byte[] fileID, byte[] data, IConfigurationCallback callback)
    {
        return macAccepted((byte) 0, data, callback) ? sendFile(fileID, data, callback) : 1;
    }

    @Override
    public synchronized int getFile(byte[] fileID, IConfigurationCallback callback)
    {
        if (!connected())
            return 1;
        byte[] data = mStore.get("file" + hex(fileID));
        callback.OnResult(data == null ? StatusCode.FAIL : StatusCode.SUCCESS, data);
        return data == null ? 1 : 0;
    }

    private int keep(String key, byte[] value, IConfigurationCallback callback)
    {
        if (!connected())
            return 1;
        mStore.put(key, value);
        callback.OnResult(StatusCode.SUCCESS, value);
        return 0;
    }

    private byte[] kept(String key)
    {
        return connected() ? mStore.getOrDefault(key, new byte[0]) : null;
    }

    @Override
    public synchronized int setConfigInfo(byte type, byte[] data, IConfigurationCallback callback)
    {
        return keep("config" + type, data, callback);
    }

    @Override
    public synchronized byte[] getConfigInfo(byte type, byte[] data)
    {
        return kept("config" + type);
    }

    @Override
    public synchronized int updateKeyInfo(byte type, byte[] data, IConfigurationCallback callback)
    {
        return macAccepted(type, data, callback) ? keep("key" + type, data, callback) : 1;
    }

    @Override
    public synchronized byte[] getKeyInfo(byte type, byte[] data)
    {
        return kept("key" + type);
    }
}
