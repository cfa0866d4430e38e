/*
 * On creation, reads the stored boot result and login, appends the user name and TCP address to
 * the screen, and starts the IM connection with that address, the boot's TCP node list and the
 * user's UID.
 */
package com.dalletor.im.activity;

import android.os.Bundle;

import com.dalletor.base.activity.PlainActivity;
import com.dalletor.base.utils.SpManager;
import com.dalletor.jimsdk.http.model.LoginModel;
import com.dalletor.jimsdk.model.BootInfo;
import com.owen.im.OIM;

/**
 * The main screen of a logged-in user; it connects the user to the IM server the boot found.
 */
public class MainActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        // Without a stored boot that has a TCP address, or without a stored login, nothing is
        // appended and no connection is started.
        if (bootInfo != null && bootInfo.getTcpAddress() != null && loginModel != null) {
            textView.append("\n" + loginModel.getUserName() + " @ " + bootInfo.getTcpAddress());
            OIM.getInstance().getConnectionManager().connect(bootInfo.getTcpAddress(), bootInfo.getTcpList(), loginModel.getUserUID());
        }
    }
}
