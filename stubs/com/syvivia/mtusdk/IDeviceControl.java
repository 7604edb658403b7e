// SDK stand-in: a card reader's connection, commands and display.
package com.syvivia.mtusdk;

public interface IDeviceControl
{
    boolean open();

    boolean close();

    boolean send(IData command);

    boolean sendExtendedCommand(IData command);

    boolean deviceReset();

    boolean showImage(byte id);

    boolean displayMessage(byte messageID, byte timeout);
}
