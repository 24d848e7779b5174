/*
 * Hosts SendMessageFragment and passes on the mode and the optional message position read from the
 * launching intent's extras. A position of -1 means none was given, so the plain newInstance
 * factory is used.
 */
package com.rensatec.netcashar.modules.messages;

import android.os.Bundle;

import com.rensatec.netcashar.commons.ui.base.BaseFragment;

public class SendMessageActivity extends MessagesBaseActivity {

    private int sendMessageMode;
    private int messagePosition = -1;

    @Override
    public BaseFragment getRootFragment() {
        return messagePosition == -1 ? SendMessageFragment.newInstance(sendMessageMode) : SendMessageFragment.newInstanceAtPosition(sendMessageMode, messagePosition);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.sendMessageMode = extras.getInt(SendMessageFragment.SEND_MESSAGE_MODE, SendMessageFragment.SEND_MESSAGE_NEW);
            // Without extras, sendMessageMode keeps its field default of 0 rather than
            // SEND_MESSAGE_NEW, and messagePosition stays -1.
            this.messagePosition = extras.getInt(SendMessageFragment.MESSAGE_POSITION_KEY, -1);
        }
    }
}
