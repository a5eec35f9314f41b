/*
 * Holds a single WebSocketClient, set through setSocketClient, and sends each ListResult to it as
 * Gson-built JSON. ImManager sends its Arrive acknowledgements this way.
 */
package com.dratarex.app.messaging2;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dratarex.app.model.ListResult;

public class SocketMessenger {
	/**
	 * Stays null until setSocketClient runs, so a send before that throws NullPointerException.
	 */
	WebSocketClient socketClient;
    private static class SocketMessengerHolder {
        private static final SocketMessenger INSTANCE = new SocketMessenger();
    }

    private SocketMessenger() {
    }

    public static final SocketMessenger getInstance() {
        return SocketMessengerHolder.INSTANCE;
    }
	public void sendSocketMessage(Context context,ListResult msg) {
		String operator=msg.getM();

		// Every branch sends the same JSON, and SignDoctInfo and SignOk are also logged.
		if(operator.equals("SignDoctInfo")){
			Log.e("TAG","SignDoctInfo"+((new Gson()).toJson(msg)));
			socketClient.sendMessage((new Gson()).toJson(msg));
		}else if(operator.equals("SignOk")){
			Log.e("TAG","SignOk"+((new Gson()).toJson(msg)));
			socketClient.sendMessage((new Gson()).toJson(msg));
		}else{
			socketClient.sendMessage((new Gson()).toJson(msg));
		}
		
	}

	public void setSocketClient(WebSocketClient socketClient) {
		this.socketClient = socketClient;
	}

}
