/*
 * Backs the configuration dialog. OK passes this controller to the onOK consumer, which reads the
 * action, type and value, and then hides the window. Cancel only hides it. onOK has to be set
 * before OK is pressed.
 */
package com.syvivia.mtusdk.demo;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

public class ConfigurationDialogController
{
    @FXML
    private ChoiceBox<String> ActionChoiceBox;
    @FXML
    private TextField TypeTextField;
    @FXML
    private TextField ValueTextField;

    public Consumer<ConfigurationDialogController> onOK;

    /**
     * 0 Get Config Info, 1 Set Config Info, 2 Get Key Info, 3 Update Key Info.
     */
    public int getAction()
    {
        return ActionChoiceBox.getSelectionModel().getSelectedIndex();
    }

    public byte getType()
    {
        // Only the first parsed byte is kept, so "0506" gives 5.
        return util.getByteArrayFromHexString(TypeTextField.getText())[0];
    }

    public byte[] getValue()
    {
        return util.getByteArrayFromHexString(ValueTextField.getText());
    }

    @FXML
    private void OKButton_Click(ActionEvent event)
    {
        onOK.accept(this);
        TypeTextField.getScene().getWindow().hide();
    }

    @FXML
    private void CancelButton_Click(ActionEvent event)
    {
        TypeTextField.getScene().getWindow().hide();
    }
}
