// SDK stand-in: lists the devices named in the file -Dmtusdk.devices gives and hands each connected
// device the card holder's lines from the file -Dmtusdk.actions gives (one line an action).
package com.syvivia.mtusdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreAPI
{
    private static final Map<String, StandInDevice> mDevices = new HashMap<String, StandInDevice>();

    static
    {
        String actions = System.getProperty("mtusdk.actions");

        if (actions != null)
        {
            Thread reader = new Thread(() ->
            {
                try (BufferedReader lines = Files.newBufferedReader(Path.of(actions)))
                {
                    for (String line = lines.readLine(); line != null; line = lines.readLine())
                    {
                        try
                        {
                            cardHolderAction(line);
                        }
                        catch (RuntimeException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
    }

    public static int getAPIVersion()
    {
        return 1;
    }

    public static String GetConnectionTypeString(ConnectionType type)
    {
        return type.name();
    }

    // A line: <DeviceType> <ConnectionType> <address> <model> <serial> <name>; a known serial keeps its device.
    public static synchronized List<IDevice> getDeviceList(DeviceType type)
    {
        List<IDevice> devices = new ArrayList<IDevice>();
        String file = System.getProperty("mtusdk.devices");

        try
        {
            for (String line : file == null ? List.<String>of() : Files.readAllLines(Path.of(file)))
            {
                String[] f = line.trim().split("\\s+", 6);

                if (f.length == 6 && (type == null || type == DeviceType.valueOf(f[0])))
                {
                    devices.add(mDevices.computeIfAbsent(f[4], serial -> new StandInDevice(
                        new ConnectionInfo(DeviceType.valueOf(f[0]), ConnectionType.valueOf(f[1]), f[2]),
                        new DeviceInfo(f[5], f[3], serial))));
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }

        return devices;
    }

    // What the card holder does (insert, swipe, tap, touch or keys), given to every connected device.
    public static synchronized void cardHolderAction(String action)
    {
        for (StandInDevice device : mDevices.values())
        {
            device.cardHolderAction(action);
        }
    }
}
