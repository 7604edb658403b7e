// SDK stand-in: a card reader's firmware, images, files, keys and settings.
package com.syvivia.mtusdk;

public interface IDeviceConfiguration
{
    int updateFirmware(int type, byte[] data, IConfigurationCallback callback);

    int sendImage(byte id, byte[] data, IConfigurationCallback callback);

    int setDisplayImage(byte id);

    int sendFile(byte[] fileID, byte[] data, IConfigurationCallback callback);

    int sendSecureFile(byte[] fileID, byte[] data, IConfigurationCallback callback);

    int getFile(byte[] fileID, IConfigurationCallback callback);

    byte[] getChallengeToken(byte[] challengeID);

    byte[] getConfigInfo(byte type, byte[] data);

    int setConfigInfo(byte type, byte[] data, IConfigurationCallback callback);

    byte[] getKeyInfo(byte type, byte[] data);

    int updateKeyInfo(byte type, byte[] data, IConfigurationCallback callback);
}
