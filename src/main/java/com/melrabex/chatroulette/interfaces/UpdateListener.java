package com.melrabex.chatroulette.interfaces;

public interface UpdateListener {
    /**
     * result 0 with the request's object, or an error code with null.
     */
    void onUpdate(int result, Object o);
}
