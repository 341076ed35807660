/*
 * Pairs a success flag with a list of User models; nothing in the class sets either.
 */
package com.nortetix.oa.dto;

import com.nortetix.oa.model.User;

import java.util.ArrayList;

public class UserDTO {
    boolean success;
    ArrayList<User> Users;

    public ArrayList<User> getUsers() {
        return Users;
    }

    public boolean isSuccess() {
        return success;
    }
}
