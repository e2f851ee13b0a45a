package com.melrabex.chatroulette.structs;

/**
 * A gift of the gift shop. The instant app only names it as the element type of
 * TrackingInstant.mGiftMap; nothing here reads or writes one.
 */
public class Gift {
}
