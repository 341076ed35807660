package com.nortetix.oa.dto;

/**
 * Login response: the user's id (-1 for a bad login) and name.
 */
public class LoginDTO {
    int UserId;
    String Name;

    public int getUserId() {
        return UserId;
    }

    public String getName() {
        return Name;
    }
}
