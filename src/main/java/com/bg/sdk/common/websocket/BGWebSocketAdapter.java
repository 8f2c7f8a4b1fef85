/*
 * Listener for the nv-websocket-client library that only logs connects, disconnects and every text
 * frame through BGLog.d; it doesn't parse or dispatch messages.
 */
package com.bg.sdk.common.websocket;

import com.bg.sdk.common.BGLog;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.List;
import java.util.Map;

public class BGWebSocketAdapter extends WebSocketAdapter {

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
        BGLog.d("socket connected");
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        // closedByServer is true when the server sent the close frame.
        BGLog.d("socket disconnected, by server: " + closedByServer);
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) {
        BGLog.d("socket message: " + text);
    }
}
