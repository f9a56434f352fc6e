package com.ralraren;

import com.brirolor.intercom.TCIntercomListener;
import com.brirolor.intercom.net.model.Door;
import com.brirolor.intercom.net.model.RetInfo;

import java.util.ArrayList;
import java.util.List;

/** Test helper: a library listener that writes down the events it hears. */
class RecordingListener implements TCIntercomListener {

    /**
     * The test's own list, held by reference, so entries show up there at once.
     */
    private final List<String> heard;

    RecordingListener(List<String> heard) {
        this.heard = heard;
    }

    @Override
    public void onRegirstOrDelete(int type, int result, String reason) {
        // The reason is left out; only type and result are recorded.
        heard.add("register " + type + " " + result);
    }

    /**
     * Left empty, like the other event methods without a body: nothing is added for them.
     */
    @Override
    public void onAcceptCall(String ip, int port, int userId, String remote, int mode, int type) {
    }

    @Override
    public void onHungup(int type) {
        heard.add("hungup " + type);
    }

    @Override
    public void onIncomingCall(String ip, int port, int userId, String remote, int mode, int type) {
    }

    @Override
    public void onAnswer() {
    }

    @Override
    public void onCallFail() {
    }

    @Override
    public void onUnlock() {
    }

    @Override
    public void onDeviceAddress(int type, int count, String[] names) {
    }

    @Override
    public void onDeviceConfig() {
    }

    @Override
    public void onMessage(String sender, String message) {
        heard.add("message " + sender + " " + message);
    }

    @Override
    public void onDeviceLists(ArrayList<RetInfo> devices) {
    }

    @Override
    public void onCallDefault(int code, String msg) {
        // The message is dropped, so two callbacks with the same code give two identical lines.
        heard.add("default " + code);
    }

    @Override
    public void onDevRegis(int flag, String msg) {
        // Unlike delete and reboot, registration keeps its message.
        heard.add("regis " + flag + " " + msg);
    }

    @Override
    public void onDevDelete(int flag, String msg) {
        heard.add("delete " + flag);
    }

    @Override
    public void onRebootDevice(int flag, String msg) {
        heard.add("reboot " + flag);
    }

    @Override
    public void onDeviceCenterConfig(String ip, int port, int userId) {
        // Port comes before user id in the recorded line.
        heard.add("centre " + ip + " " + port + " " + userId);
    }

    @Override
    public void onDeviceDoorConfig(String ip, int port, int userId) {
        heard.add("door " + ip + " " + port + " " + userId);
    }

    @Override
    public void onD_GetAVPort(int port) {
    }

    @Override
    public void onD_AswOk(int cmd, int myType, int otherType, String otherId, int ret, String msg) {
    }

    @Override
    public void onD_GetCenterInf(int cmd, int myType, int otherType, String otherId, List<Door> doors) {
    }

    @Override
    public void onD_GetRoomDoorInf(int cmd, int myType, int otherType, String otherId, List<Door> doors) {
        // The doors are written with the list's toString, so the text depends on how Door prints.
        heard.add("doors " + doors);
    }

    @Override
    public void onD_Call(int cmd, int port, int width, String ip, int netType, String otherId, String user, String lock) {
    }
}
