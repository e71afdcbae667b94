/*
 * Plain holder that pairs a picture link with a target address link, read and written only through
 * its getters and setters.
 */
package com.bralazo.mengwushe.data;

public class AdvertisementData {
    private String piclink;
    private String addresslink;

    public String getAddresslink() {
        return addresslink;
    }

    public void setAddresslink(String addresslink) {
        this.addresslink = addresslink;
    }

    public String getPiclink() {
        return piclink;
    }

    public void setPiclink(String piclink) {
        this.piclink = piclink;
    }
}
