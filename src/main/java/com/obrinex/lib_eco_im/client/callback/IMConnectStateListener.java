package com.obrinex.lib_eco_im.client.callback;

/**
 * State codes start at 101; both old and new values are sent with each change.
 */
public interface IMConnectStateListener {

    int STATE_INIT = 101;
    int STATE_SOCKET_CONNECTING = 102; //connecting
    int STATE_SOCKET_CONNECTED_NO_LOGIN = 103; //connected to server, but not login
    int STATE_CONNECTED = 104; //connected to server, login sucess.

    int STATE_DISCONNECTED = 105; //current state is disconnected
    int STATE_DISCONNECTED_NO_NETWORK = 106;


    void onIMConnectStateChanged(int newState, int oldState);
}
