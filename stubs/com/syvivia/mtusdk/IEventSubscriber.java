// SDK stand-in: receives a device's events.
package com.syvivia.mtusdk;

public interface IEventSubscriber
{
    void OnEvent(EventType eventType, IData data);
}
