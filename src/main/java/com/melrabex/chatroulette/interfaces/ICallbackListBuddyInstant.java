package com.melrabex.chatroulette.interfaces;

import com.melrabex.chatroulette.structs.Buddy;

import java.util.ArrayList;

public interface ICallbackListBuddyInstant {
    /**
     * result 0 with the page's buddies, or an error code with null.
     */
    void updateList(int result, ArrayList<Buddy> list);
}
