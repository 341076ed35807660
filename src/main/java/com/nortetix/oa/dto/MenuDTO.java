/*
 * Pairs a success flag with a list of Menu models, exposed only through getters; nothing in the
 * class assigns them.
 */
package com.nortetix.oa.dto;

import com.nortetix.oa.model.Menu;

import java.util.ArrayList;

public class MenuDTO {
    boolean success;
    ArrayList<Menu> Menus;

    public ArrayList<Menu> getMenus() {
        return Menus;
    }

    public boolean isSuccess() {
        return success;
    }
}
