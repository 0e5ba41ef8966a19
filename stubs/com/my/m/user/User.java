// Stand-in for the maker's user module class com.my.m.user.User: the signed-in user (fields are named like the views Bean2View fills).
package com.my.m.user;

public class User {
    public String id;
    public String phone;
    public String name;
    public String icon_url;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
