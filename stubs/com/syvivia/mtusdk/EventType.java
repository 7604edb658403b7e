// SDK stand-in: the kinds of event a device sends.
package com.syvivia.mtusdk;

public enum EventType
{
    ConnectionState, DeviceResponse, DeviceExtendedResponse, DisplayMessage, UserEvent, TransactionStatus,
    AuthorizationRequest, TransactionResult, PINData, Signature
}
