/*
 * Every method body here is empty, so a page call to a method that a WebView's own subclass does
 * not override does nothing.
 */
package com.dalvovex.kuku;

//页面通过 KUKU_APP_JS 调用的方法，各 WebView 按需覆盖
public class KukuJsInterface {
    public void screenShot() {
    }

    public void userChange(String sid, String tid) {
    }

    public void qqCustomerService(String qq) {
    }

    public void weixinLogin() {
    }

    public void qqLogin() {
    }

    public void payOrder(String orderNo) {
    }

    public void closePayWindow() {
    }
}
