/*
 * A JavaFX controller for a demo window that finds card-reader devices through CoreAPI and lets
 * the user connect to them, run payment transactions, send commands and files, and read or change
 * configuration. At startup and on each rescan, every device is stored under a display name that
 * also fills the device combo box. Each button handler looks up the selected name to get its
 * device and does nothing when the lookup yields null. Device events come back on SDK threads
 * through OnEvent, which logs each one and routes it to handlers; those handlers post UI changes
 * with Platform.runLater. Configuration operations report progress and results through the
 * IConfigurationCallback methods at the end of the class.
 */
package com.syvivia.mtusdk.demo;

import com.syvivia.mtusdk.BaseData;
import com.syvivia.mtusdk.ConnectionInfo;
import com.syvivia.mtusdk.ConnectionState;
import com.syvivia.mtusdk.ConnectionStateBuilder;
import com.syvivia.mtusdk.CoreAPI;
import com.syvivia.mtusdk.DeviceInfo;
import com.syvivia.mtusdk.EventType;
import com.syvivia.mtusdk.IConfigurationCallback;
import com.syvivia.mtusdk.IData;
import com.syvivia.mtusdk.IDevice;
import com.syvivia.mtusdk.IEventSubscriber;
import com.syvivia.mtusdk.IResult;
import com.syvivia.mtusdk.PINRequest;
import com.syvivia.mtusdk.PaymentMethod;
import com.syvivia.mtusdk.Result;
import com.syvivia.mtusdk.StatusCode;
import com.syvivia.mtusdk.Transaction;
import com.syvivia.mtusdk.UserEvent;
import com.syvivia.mtusdk.UserEventBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Serves three roles at once: FXML controller for the main window, event subscriber registered on
 * every scanned device, and the configuration callback passed to firmware, file, image and config
 * calls.
 */
public class MainController implements Initializable, IEventSubscriber, IConfigurationCallback
{
	@FXML
	private AnchorPane mainPane;
	
	/**
	 * Starts true, so the first Expand click shrinks the window from 590 to 325 pixels high.
	 */
	private boolean expanded = true;
	
	@FXML
	private Rectangle StatusRectangle;
    @FXML
    private TextArea OutputTextBox;
    @FXML
    private TextArea MSRTextBox;
    @FXML
    private TextArea AuthorizationTextBox;
    @FXML
    private TextArea ResultTextBox;
    @FXML
    private TextArea DisplayTextBox;
    @FXML
    private ComboBox<String> DeviceAddressCB;
    @FXML
    private TextField AddressTextBox;
    
    @FXML
    private Button ScanButton;
    @FXML
    private Button DeviceInfoButton;
    @FXML
    private Button ConnectButton;
    @FXML
    private Button DisconnectButton;
    @FXML
    private Button ClearButton;
    @FXML
    private Button StartManualEntryButton;
    @FXML
    private Button StartPinEntryButton;
    @FXML
    private Button StartRequestSignatureButton;

    @FXML
    private TextArea TLVInputTextBox;
    @FXML
    private TextArea TLVOutputTextBox;
    
    @FXML
    private TextField CommandTextField;
    @FXML
    private Button SendCommandButton;
    @FXML
    private Button SendExtendedCommndButton;
    
    @FXML
    private TextField AmountField;
    @FXML
    private ToggleButton MSRButton;
    @FXML
    private ToggleButton ChipButton;
    @FXML
    private ToggleButton ContactlessButton;
    @FXML
    private CheckBox EMVOnlyCheckBox;
    @FXML
    private CheckBox QuickChipCheckBox;
    @FXML
    private CheckBox HostSignatureCheckBox;
    @FXML
    private CheckBox HostDrivenTransactionCheckBox;
    @FXML
    private CheckBox UserEventTransactionCheckBox;
    @FXML
    private ChoiceBox<Integer> SetImageIDChoiceBox;
    @FXML
    private ChoiceBox<Integer> ShowImageIDChoiceBox;
    @FXML
    private ChoiceBox<Integer> SendImageIDChoiceBox;

    @FXML
    private TextField SecureFileTextField;
    @FXML
    private TextField FileTextField;
    @FXML
    private TextField GetFileTextField;
    @FXML
    private TextField DisplayMessageTextField;
    @FXML
    private TextField GetChallengeTextField;

    /**
     * Keys are the exact strings shown in DeviceAddressCB, so the combo's value can be looked up
     * here directly. ScanDevices replaces the whole table; two devices with the same name would
     * leave only the later one here while both entries still appear in the list.
     */
    private Dictionary<String, IDevice> mDeviceDictionary = new Hashtable<String, IDevice>();

    /**
     * Receives StartTransaction as the action it may invoke, so any transaction it starts uses the
     * current amount, checkboxes and selected device.
     */
    private FallbackManager mFallbackManager = new FallbackManager(this::StartTransaction);


    public MainController()
    {
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        int version = CoreAPI.getAPIVersion();

        Log(Integer.toString(version));

        SetImageIDChoiceBox.setValue(1);
        SendImageIDChoiceBox.setValue(1);
        ShowImageIDChoiceBox.setValue(1);

        ScanDevices();
    }

    /**
     * Returns null when nothing is selected or the selected name is not a key in the current
     * table; every caller checks for null before using the device.
     */
    private IDevice GetCurrentDevice()
    {
        String DeviceLinkName = DeviceAddressCB.getValue();

        if (DeviceLinkName != null)
        {
            return mDeviceDictionary.get(DeviceLinkName);
        }

        return null;
    }

    /**
     * Posts the append to the FX thread, so SDK event threads can log too. Each call adds one line
     * and moves the caret to the end so the output scrolls to the newest entry.
     */
    private void Log(final String x)
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                OutputTextBox.appendText(x);
                OutputTextBox.appendText("\n");
                OutputTextBox.positionCaret(OutputTextBox.getText().length());
            }
        });
    }

    /**
     * Sets the text directly rather than through runLater, so it must only be called on the FX
     * thread.
     */
    private void DisplayEMVMessage(String x)
    {
        DisplayTextBox.setText(x);
    }

    /**
     * Passing null asks CoreAPI for its device list with no filter argument. For connection string
     * C, model M and serial S the entry is named "[C M] S". Each device gets this controller as
     * its subscriber during the scan, and the first entry is selected only when at least one
     * device was found.
     */
    private void ScanDevices()
    {
        List<IDevice> devices = CoreAPI.getDeviceList(null);

        mDeviceDictionary = new Hashtable<String, IDevice>();

        ObservableList<String> itemList = FXCollections.observableArrayList();

        for (IDevice dev : devices)
        {
            String Connection = CoreAPI.GetConnectionTypeString(dev.getConnectionInfo().getConnectionType());
            String Model = dev.getDeviceInfo().getModel();
            String SN = dev.getDeviceInfo().getSerial();

            String Name = "[" + Connection + " " + Model + "] " + SN;

            mDeviceDictionary.put(Name, dev);

            dev.subscribeAll(this);

            itemList.add(Name);
        }

        DeviceAddressCB.setItems(itemList);

        if (itemList.size() > 0)
        {
        	DeviceAddressCB.setValue(itemList.get(0));
        }
    }

    @FXML
    private void ScanButton_Click(ActionEvent event)
    {
    	ScanDevices();
    }
    
    /**
     * open() only starts the connection; the outcome arrives later as a ConnectionState event,
     * which updates the status rectangle.
     */
    @FXML
    private void ConnectButton_Click(ActionEvent event)
    {
            IDevice dev = GetCurrentDevice();

            if (dev != null)
            {
                Log("Connecting...");

                dev.getDeviceControl().open();

            }
        }

    @FXML
    private void DisconnectButton_Click(ActionEvent event)
    {
        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            Log("Disconnecting...");

            dev.getDeviceControl().close();
        }
    }

    @FXML
    private void InfoButton_Click(ActionEvent event)
    {
    	IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            ConnectionInfo ci = dev.getConnectionInfo();

            Log("getConnectionInfo...");
            Log("  DeviceType      - " + ci.getDeviceType());
            Log("  ConnectionType  - " + CoreAPI.GetConnectionTypeString(ci.getConnectionType()));
            Log("  Address         - " + ci.getAddress());

            Log("getDeviceInfo...");

            DeviceInfo info =  dev.getDeviceInfo();

            Log("  Name    - " + info.getName());
            Log("  Model   - " + info.getModel());
            Log("  Serial  - " + info.getSerial());
        }
        else
        {
            Log("Failed to get current device!");
        }
    }

    /**
     * Walks nested TLV data without recursion. A stack holds byte blocks with their nesting depth;
     * each popped block is parsed flat, and each entry becomes one line "tag : value" indented two
     * spaces per depth. Constructed entries have their value bytes queued as a deeper block.
     * Because children are handled after the current level, for outer entries A (constructed,
     * holding B) and C the output is "A", "C", then "  B". A constructed entry's own line still
     * shows its full hex value.
     */
    String ParseTLVToIndentString(String TLVString)
    {
        byte[] data = util.getByteArrayFromHexString(TLVString);

        // Local holder pairing a block of bytes with its depth; depth 0 is the caller's input.
        class TLVSnapshot
        {
            byte[] bTlv;
            int layer;

            TLVSnapshot(byte[] d, int l)
            { 
                bTlv = d;
                layer = l;
            }
        }

        Stack<TLVSnapshot> tlvStack = new Stack<TLVSnapshot>();
        tlvStack.push(new TLVSnapshot(data, 0));
        String DisplayOutput = "";

        while (!tlvStack.isEmpty())
        {
            TLVSnapshot ss = tlvStack.pop();

            List<HashMap<String, String>> tlvs = util.parseTLVDataFlat(ss.bTlv);
            // Counts the constructed entries already queued from this block, so its children keep
            // their order at the bottom of the stack.
            int index = 0;

            for (HashMap<String, String> tlv : tlvs)
            {
                String flag = tlv.get("constructed");
                // Each entry map is read for the "constructed", "tag" and "value" keys.
                boolean bConstructed = flag.equals("true");

                // A char array of length 2*layer holds '\0' characters, which are then replaced by
                // spaces: layer 0 gives an empty indent and layer 2 gives four spaces.
                String indent = new String(new char[2 * ss.layer]).replace('\0', ' ');

                DisplayOutput = DisplayOutput.concat(indent).concat(tlv.get("tag") + " : " + tlv.get("value") + "\n");

                if (bConstructed)
                {
                    byte[] t = util.getByteArrayFromHexString(tlv.get("value"));

                    // Nested blocks are inserted at the bottom of the stack in the order found, so
                    // they are handled only after every snapshot already queued.
                    tlvStack.add(index, new TLVSnapshot(t, ss.layer + 1));

                    index++;
                }
            }
        }

        return DisplayOutput;
    }

    /**
     * Parses whatever hex text is in the input box and shows the indented result; nothing is sent
     * to a device.
     */
    @FXML
    private void ParseTLV_Click(ActionEvent event)
    {
        String strInput = TLVInputTextBox.getText();

        String DisplayOutput = ParseTLVToIndentString(strInput);

        TLVOutputTextBox.setText(DisplayOutput);
    }

    /**
     * Sends the text field contents wrapped in BaseData; an empty field or no selected device
     * skips the send, though "Send Command" is still logged.
     */
    @FXML
    private void SendCommandButton_Click(ActionEvent event)
    {
        Log("Send Command");

        String Command = CommandTextField.getText();
        IDevice dev = GetCurrentDevice();

        if (dev != null && !Command.isEmpty())
        {
        	dev.getDeviceControl().send(new BaseData(Command));
        }
    }

    /**
     * Same checks as SendCommandButton_Click, but the data goes through sendExtendedCommand.
     */
    @FXML
    private void SendExtendedCommandButton_Click(ActionEvent event)
    {
        Log("Send Extended Command");

        String Command = CommandTextField.getText();
        IDevice dev = GetCurrentDevice();

        if (dev != null && !Command.isEmpty())
        {
        	dev.getDeviceControl().sendExtendedCommand(new BaseData(Command));
        }
    }

    /**
     * Clears only the output, MSR, authorization and result boxes; the display box and both TLV
     * boxes keep their text.
     */
    @FXML
    private void ClearButton_Click(ActionEvent event)
    {
        OutputTextBox.clear();
        MSRTextBox.clear();
        AuthorizationTextBox.clear();
        ResultTextBox.clear();
    }

    /**
     * Runs the fill change on the FX thread so it can be called from event handlers. GREEN means
     * connected; LIGHTGREEN covers every other state.
     */
    private void SetConnected(final boolean connected)
    {
        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (connected)
                {
                    StatusRectangle.setFill(Color.GREEN);
                }
                else
                {
                    StatusRectangle.setFill(Color.LIGHTGREEN);
                }
            }
        });
    }

    /**
     * When the selection changes, the indicator is refreshed from the new device's current state,
     * because connection events from other devices may have set it.
     */
    @FXML
    private void SelectedDevice_Changed(ActionEvent event)
    {
        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            SetConnected(dev.getConnectionState() == ConnectionState.Connected);
        }
        else
        {
            SetConnected(false);
        }
    }

    /**
     * Only Connected and Disconnected change the indicator; any other state leaves it as it was.
     */
    private void processConnectionState(final ConnectionState state)
    {
        if (state == ConnectionState.Connected)
        {
        	SetConnected(true);
        }
        else if (state == ConnectionState.Disconnected)
        {
        	SetConnected(false);
        }
    }
    
    /**
     * Drops the first four characters of the event string before TLV parsing; a shorter string
     * throws StringIndexOutOfBoundsException. Parsing runs on the calling thread, and only the
     * text update is posted to the FX thread.
     */
    private void processARQC(IData data)
    {
        String strInput = data.StringValue().substring(4);

        final String DisplayOutput = ParseTLVToIndentString(strInput);

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                AuthorizationTextBox.setText(DisplayOutput);
            }
        });
    }

    /**
     * Same steps as processARQC, but the parsed transaction result goes to ResultTextBox.
     */
    private void processBatch(IData data)
    {
        String strInput = data.StringValue().substring(4);

        final String DisplayOutput = ParseTLVToIndentString(strInput);

        Platform.runLater(new Runnable()
        {
            @Override
            public void run()
            {
                ResultTextBox.setText(DisplayOutput);
            }
        });
    }

    /**
     * The event is decoded first, but a transaction starts only while the user-event checkbox is
     * selected. Each card event starts a transaction limited to the matching payment method.
     */
    private void processUserEvent(IData data)
    {
        UserEvent evt = UserEventBuilder.GetValue(data.StringValue());
        if (UserEventTransactionCheckBox.isSelected())
        {
	        switch (evt)
	        {
	        	case CardSeated:
	        		StartTransaction(PaymentMethod.Contact);
	        		break;
	        	case CardSwiped:
	        		StartTransaction(PaymentMethod.MSR);
	        		break;
	        	case ContactlessCardPresented:
	        		StartTransaction(PaymentMethod.Contactless);
	        		break;
	        	// Offers all three methods, in the order contactless, contact, MSR, then falls
	        	// into default and breaks.
	        	case TouchPresented:
	        		// In case you want to support all payment types
	        		StartTransaction(PaymentMethod.Contactless, PaymentMethod.Contact, PaymentMethod.MSR);
	        	
				default:
					break;	        
	        }
        }
    }

    /**
     * Every event is logged in full first, so a DisplayMessage appears twice in the log: once here
     * and once bracketed alone below.
     */
    @Override
    public void OnEvent(EventType eventType, IData data)
    {
        Log("[" + eventType + " : " + data.StringValue() + "]");

        if (eventType == EventType.ConnectionState)
        {
            //Connection state has changed
            ConnectionState state = ConnectionStateBuilder.GetValue(data.StringValue());

            processConnectionState(state);
        }
        else if (eventType == EventType.AuthorizationRequest)
        {
            processARQC(data);
        }
        else if (eventType == EventType.TransactionResult)
        {
            processBatch(data);
        }
        else if (eventType == EventType.UserEvent)
        {
            processUserEvent(data);
        }
        else if (eventType == EventType.DisplayMessage )
        {
            Log("[" + data.StringValue() + "]");
            // The lambda captures data, so the text shown is the same string logged above.
            Platform.runLater(() -> DisplayTextBox.setText(data.StringValue()));
        }


        // The fallback manager sees events only while host-driven mode is checked.
        if (mFallbackManager != null && HostDrivenTransactionCheckBox.isSelected())
        {
            mFallbackManager.OnEvent(eventType, data);
        }
    }

    /**
     * Toggles between the full 590-pixel and compact 325-pixel window heights.
     */
    @FXML
    private void ExpandButton_Click(ActionEvent event)
    {  
    	expanded = !expanded;
    	mainPane.getScene().getWindow().setHeight(expanded ? 590 : 325);
    }

    /**
     * Trims the field and removes one leading dollar sign: " $12.50 " becomes "12.50" and "$$5"
     * becomes "$5". No numeric check is made here.
     */
    private String GetAmount()
    {
        String Amount = AmountField.getText();
        Amount = Amount.trim();

        if (Amount.startsWith("$"))
        {
            Amount = Amount.substring(1);
        }

        return Amount;
    }

    /**
     * Builds the same transaction as StartTransaction, except that the only payment method is
     * ManualEntry.
     */
    @FXML
    private void StartManualEntryButton_Click(ActionEvent event)
    {
        Log("Manual Entry");

        Transaction transaction = new Transaction();

        transaction.setAmount(GetAmount());
        List<PaymentMethod> methods = new ArrayList<PaymentMethod>();
        methods.add(PaymentMethod.ManualEntry);
        transaction.setPaymentMethods(methods);
        transaction.setEMVOnly(EMVOnlyCheckBox.isSelected());
        transaction.setQuickChip(QuickChipCheckBox.isSelected());

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            dev.startTransaction(transaction);
        }
    }

    @FXML
    private void StartPinEntryButton_Click(ActionEvent event)
    {
    	Log("Pin Entry");
    	
    	IDevice dev = GetCurrentDevice();
    	
    	// A default PINRequest is sent with no fields set.
    	PINRequest request = new PINRequest();
    	
    	if (dev != null)
    		dev.requestPIN(request);
    }

    @FXML
    private void StartSignatureButton_Click(ActionEvent event)
    {
    	Log("Request Signature");
    
    	IDevice dev = GetCurrentDevice();
    	
    	if (dev != null)
    		dev.requestSignature();
    }

    /**
     * Shared by the transaction button, user events and the fallback manager. Amount, EMV-only and
     * quick-chip flags are read from the UI at call time. Arrays.asList wraps the varargs array as
     * a fixed-size list; with no methods given, an empty list is passed.
     */
    private void StartTransaction(PaymentMethod ...methods)
    {
        Log("Start Transaction");
        
        Transaction transaction = new Transaction();
        
        transaction.setAmount(GetAmount());
        transaction.setPaymentMethods(Arrays.asList(methods));
        transaction.setEMVOnly(EMVOnlyCheckBox.isSelected());
        transaction.setQuickChip(QuickChipCheckBox.isSelected());
        
        IDevice dev = GetCurrentDevice();
        
        if (dev != null)
        {
            dev.startTransaction(transaction);
        }
    }
    
    /**
     * Methods are collected in the order MSR, Contact, Contactless; if no toggle is selected,
     * StartTransaction receives an empty array.
     */
    @FXML
    private void StartTransactionButton_Click(ActionEvent event)
    {
        Log("Start Transaction");

        List<PaymentMethod> methods = new ArrayList<PaymentMethod>();

        if (MSRButton.isSelected()) 
        {
            methods.add(PaymentMethod.MSR);
        }

        if (ChipButton.isSelected())
        {
            methods.add(PaymentMethod.Contact);
        }

        if (ContactlessButton.isSelected())
        {
            methods.add(PaymentMethod.Contactless);
        }

        StartTransaction(methods.toArray(new PaymentMethod[methods.size()]));
    }

    @FXML
    private void CancelTransactionButton_Click(ActionEvent event)
    {
        Log("Cancel Transaction");
        
        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            dev.cancelTransaction();
        }
    }

    @FXML
    private void ResetDeviceButton_Click(ActionEvent event)
    {
        Log("Reset Device");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            dev.getDeviceControl().deviceReset();
        }
    }

    /**
     * The file chooser opens only when a device is selected. The first argument 1 is passed as is,
     * and progress and completion arrive through OnProgress and OnResult.
     */
    @FXML
    private void UpdateFirmwareButton_Click(ActionEvent event)
    {
        Log("Update Firmware");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            byte[] firmwareData = browseAndOpenFile("Firmware File", "*.bin");                    

            if (firmwareData != null)
            {
                dev.getDeviceConfiguration().updateFirmware(1, firmwareData, this);
            }
        }
    }

    @FXML
    private void SendImageButton_Click(ActionEvent event)
    {
        Log("Send Image");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            Integer id = SendImageIDChoiceBox.getValue();

            byte[] data = browseAndOpenFile("Bitmap Image File", "*.bmp");

            if (data != null)
            {
                // Integer.byteValue keeps the low 8 bits of the chosen ID. The returned int is
                // only logged; the upload's outcome comes back through the callbacks.
                int result = dev.getDeviceConfiguration().sendImage(id.byteValue(), data, this);

                Log("sendImage(" + id + ",filedata) -> " + result);
            }
        }
    }

    @FXML
    private void SetImageButton_Click(ActionEvent event)
    {
        Log("Set Front Page Image");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            Integer id = SetImageIDChoiceBox.getValue();

            // Selects an already stored image by ID; no file is read here.
            int result = dev.getDeviceConfiguration().setDisplayImage(id.byteValue());

            Log("setDisplayImage(" + id + ") -> " + result);
        }
    }

    @FXML
    private void ShowImageButton_Click(ActionEvent event)
    {
        Log("Show Image");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            Integer id = ShowImageIDChoiceBox.getValue();
            boolean result = dev.getDeviceControl().showImage(id.byteValue());
            Log("showImage(" + id + ") -> " + result);
        }
    }

    @FXML
    private void SendFileButton_Click(ActionEvent event)
    {
        Log("Send File");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            // The file ID is converted from the hex text in the field before the user picks the
            // data file.
            byte[] fileID = util.getByteArrayFromHexString(FileTextField.getText());
            byte[] data = browseAndOpenFile("Configuration File", "*.bin");

            if (data != null)
            {
                int result = dev.getDeviceConfiguration().sendFile(fileID, data, this);
                Log("sendFile(" + util.getHexString(fileID) + ",filedata) -> " + result);
            }
        }
    }

    @FXML
    private void SendSecureFileButton_Click(ActionEvent event)
    {
        Log("Send Secure File");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            // Same flow as SendFileButton_Click, but the data goes through sendSecureFile.
            byte[] fileID = util.getByteArrayFromHexString(SecureFileTextField.getText());
            byte[] data = browseAndOpenFile("Configuration File", "*.bin");

            if (data != null)
            {
                int result = dev.getDeviceConfiguration().sendSecureFile(fileID, data, this);
                Log("sendSecureFile(" + util.getHexString(fileID) + ",filedata) -> " + result);
            }
        }
    }

    @FXML
    private void GetFileButton_Click(ActionEvent event)
    {
        Log("Get File");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            // Only the ID is sent; file contents are expected through the OnResult callback, since
            // this is passed as the callback.
            byte[] fileID = util.getByteArrayFromHexString(GetFileTextField.getText());

            int result = dev.getDeviceConfiguration().getFile(fileID, this);
            Log("getFile(" + util.getHexString(fileID) + ",filedata) -> " + result);
        }
    }

    @FXML
    private void DisplayMessageButton_Click(ActionEvent event)
    {
        Log("Display Message");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
        	// Non-numeric text throws NumberFormatException. The cast to byte keeps the low 8
        	// bits, so 300 becomes 44; the second argument is always 0x03.
        	int messageID = Integer.parseInt(DisplayMessageTextField.getText());

        	boolean result = dev.getDeviceControl().displayMessage((byte)messageID, (byte)0x03);
            Log("displayMessage(" + messageID + ") -> " + result);
        }
    }

    @FXML
    private void GetChallengeButton_Click(ActionEvent event)
    {
        Log("Get Challenge");

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            byte[] challengeID = util.getByteArrayFromHexString(GetChallengeTextField.getText());
            
            // Synchronous call: the token bytes come back directly and are logged in hex.
            byte[] result = dev.getDeviceConfiguration().getChallengeToken(challengeID);

            Log("getChallengeToken(" + util.getHexString(challengeID) + ") -> " + util.getHexString(result));
        }
    }

    /**
     * Called by the dialog's OK handler. Action 0 reads config info, 1 sets it, 2 reads key info
     * and 3 updates keys; any other value does nothing. The read calls return bytes at once, while
     * the set and update calls pass this as callback and report completion later through OnResult.
     */
    private void ConfigurationParameterOK(ConfigurationDialogController ctrl)
    {
        int action = ctrl.getAction();
        byte type = ctrl.getType();
        byte[] value = ctrl.getValue();

        IDevice dev = GetCurrentDevice();

        if (dev != null)
        {
            switch (action)
            {
                case 0:
                {
                    byte[] info = dev.getDeviceConfiguration().getConfigInfo(type, value);

                    Log("getConfigInfo(" + type + "," + util.getHexString(value) + ") -> " + util.getHexString(info));
                    break;
                }
                case 1:
                {
                    int setInfoResult = dev.getDeviceConfiguration().setConfigInfo(type, value,this);

                    Log("setConfigInfo(" + type + "," + util.getHexString(value) + ") -> " + setInfoResult);
                    break;
                }
                case 2:
                {
                    byte[] keyInfo = dev.getDeviceConfiguration().getKeyInfo(type, value);

                    Log("getKeyInfo(" + type + "," + util.getHexString(value) + ") -> " + util.getHexString(keyInfo));
                    break;
                }
                case 3:
                {
                    int setKeyInfoResult = dev.getDeviceConfiguration().updateKeyInfo(type, value, this);

                    Log("updateKeyInfo(" + type + "," + util.getHexString(value) + ") -> " + setKeyInfoResult);
                    break;
                }
            }
        }
    }

    @FXML
    private void ConigurationButton_Click(ActionEvent event)
    {
        Log("Get/Set Configuration");

        // The dialog is window-modal and owned by the main window, so only that window is blocked
        // while it is open; a failure to load or show it is printed.
        Platform.runLater(() ->
        {
            try
            {
                // getResource resolves the FXML file relative to this class's package.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("ConfigurationDialog.fxml"));

                Pane page = loader.load();

                // Create the dialog Stage.
                Scene scene = new Scene(page, 350, 350);
                Stage dialog = new Stage();
                dialog.setTitle("Configuration");
                dialog.initModality(Modality.WINDOW_MODAL);
                dialog.initOwner(mainPane.getScene().getWindow());
                dialog.setScene(scene);
                ConfigurationDialogController ctrl = loader.getController();
                // Wires the dialog's OK action back to this controller, which then reads action,
                // type and value from the dialog controller.
                ctrl.onOK = this::ConfigurationParameterOK;
                // show() returns immediately, so this runnable ends while the dialog stays open.
                dialog.show();
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens a blocking file chooser owned by the main window, so it must run on the FX thread;
     * every caller is a button handler. Returns the file bytes, or null when the user cancels or
     * opening or reading fails, in which case the stack trace is printed.
     */
    private byte[] browseAndOpenFile(String desc, String extension)
    {
        FileChooser fc = new FileChooser();
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter(desc, extension));

        File f = fc.showOpenDialog(mainPane.getScene().getWindow());
            
        if (f != null)
        {
            long fileLength = f.length();

            try (FileInputStream fs = new FileInputStream(f))
            {
                // The buffer is sized from the file length cast to int.
                byte[] buffer = new byte[(int)fileLength];
                fs.read(buffer);
                return buffer;
            } 
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } 
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
            
        return null;
    }

    /**
     * Progress values from configuration operations are only logged.
     */
    @Override
    public void OnProgress(int progress)
    {
        Log("[OnProgress(" + progress + ")]");
    }

    /**
     * Final status and any returned data for configuration operations, logged with the data in
     * hex.
     */
    @Override
    public void OnResult(StatusCode status, byte[] data)
    {
        Log("[OnResult(" + status + "," + util.getHexString(data) + ")]");
    }

    /**
     * Logs the request and returns SUCCESS with data built from the fixed hex string below,
     * whatever the MAC type or input.
     */
    @Override
    public IResult OnCalculateMAC(byte macType, byte[] data)
    {
        Log("[OnCalculateMAC(" + macType + "," + util.getHexString(data) + ")]");

        return new Result(StatusCode.SUCCESS, new BaseData("00000000", util.getByteArrayFromHexString("00000000")));
    }

}
