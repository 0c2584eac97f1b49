/* Stand-in for the store's game SDK: an order to pay. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOnline {
    private String cpOrderId;
    private int miBi;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setMiBi(int miBi) {
        this.miBi = miBi;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getMiBi() {
        return miBi;
    }
}
