package com.norvanor.instamate.control;

/**
 * Holds what a lookup was started with: the user name as typed.
 */
public class ControlPojo {

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
