package com.melrabex.chatroulette.structs;

/**
 * A gift someone received. The instant app only names it as the element type of
 * TrackingInstant.mGiftsReceivedList; nothing here reads or writes one.
 */
public class GiftReceived {
}
