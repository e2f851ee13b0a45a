package com.melrabex.chatroulette.interfaces;

import com.melrabex.chatroulette.structs.Group;

import java.util.List;

public interface ITaskCallbackGroup {
    /**
     * One group, or an error code with the text to show.
     */
    void update(int code, Group g, String error);

    /**
     * A page of groups (code 0), or an error code with the text to show.
     */
    void updateList(int code, List<Group> list, String error);
}
