/*
 * Keeps one shared Socket.IO connection to App.socketUrl and passes each "DalvanixReceive" message
 * to the subscribed listeners according to its type. connect saves the login data and attaches the
 * handlers. Once connected, the client subscribes itself for "reg", and the first "reg" message
 * makes it emit that login data as "DalvanixRegister" and then unsubscribe. Connect errors and
 * timeouts disconnect, wait two seconds and reconnect with the saved data.
 */
package com.dalvanix.socketio;

import com.dalvanix.gps.App;
import com.dalvanix.services.Paramters;
import com.dalvanix.utils.AppUtils;
import com.dalvanix.utils.Logger;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

public class IOClient implements IOListener {

    private static IOClient instance;
    /**
     * Created on first use by getListeners; subscribe does not reject duplicates.
     */
    private ArrayList<IOListener> listeners;
    private Socket socket;
    private IOLoginData loginData;

    public static IOClient getInstance() {
        if (instance == null)
            instance = new IOClient();
        return instance;
    }

    private ArrayList<IOListener> getListeners() {
        if (listeners == null)
            listeners = new ArrayList<>();

        return listeners;
    }

    private void logger(String msg) {
        Logger.logDebug("Socket: " + msg);
    }

    /**
     * Reads the type from the JSON, then calls each listener whose type is empty or equal to it.
     * Any exception, such as bad JSON, is logged and ends delivery of that message.
     */
    private void notifyIO(String strIOData) {
        try {
            logger(strIOData);
            IOData ioData = new Gson().fromJson(strIOData, IOData.class);
            logger("getListeners: " + getListeners().size());
            // Loops over a copy because IOClient's own ioUpdate unsubscribes during the loop;
            // changing the live list mid-loop would throw ConcurrentModificationException.
            for (IOListener listener : new ArrayList<>(getListeners())) {
                if (listener != null) {
                    if (AppUtils.isEmptyString(listener.getType(), true) || listener.getType().equals(ioData.getType())) {
                        Logger.logDebug("TYPE_UPDATES : " + ioData.getType());
                        // An "updates" message is parsed again as IOUpdateData so that its data
                        // arrives as a map of WebSocketsMessage.
                        if (ioData.getType().equals("updates")) {
                            IOUpdateData updateData = new Gson().fromJson(strIOData, IOUpdateData.class);
                            listener.ioUpdate(updateData.getType(), updateData.getData());
                        } else {
                            listener.ioUpdate(ioData.getType(), ioData.getData());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing while disconnected; otherwise it sends loginData as JSON under "DalvanixRegister".
     */
    private void register() {
        if (isConnected()) {
            String data = Paramters.toJson(loginData);
            logger(data);
            socket.emit("DalvanixRegister", data);
        }
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    private Emitter.Listener onReceive = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            logger("onReceive");
            if (args.length > 0) {
                notifyIO(args[0].toString());
            }
        }
    };

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            if (args.length > 0) {
                logger(args[0].toString());
            }
            logger("onConnect: " + socket.connected());
            // Registration waits for the first "reg" message, which reaches ioUpdate below. A
            // reconnect before it came leaves the one subscription.
            if (!getListeners().contains(IOClient.this))
                subscribe(IOClient.this);
        }
    };
    private Emitter.Listener onFail = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length > 0) {
                logger(args[0].toString());
            }
            logger("Fail");
            try {
                // disconnect detaches the handlers from the failed socket before connect builds a
                // new one; the sleep blocks the thread that delivered the error.
                disconnect();
                Thread.sleep(2000);
                connect(loginData);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    };

    public void send(IOData data) {
        // While not connected, the data is dropped without notice.
        if (isConnected()) {
            socket.emit("DalvanixSend", Paramters.toJson(data));
        }
    }

    /**
     * Each call builds a new socket and points the field at it, attaching handlers before
     * socket.connect so the connect event is not missed.
     */
    public void connect(IOLoginData data) {
        loginData = data;
        try {
            logger("Try Connect: " + App.socketUrl);
            socket = IO.socket(App.socketUrl);
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on(Socket.EVENT_CONNECT_ERROR, onFail);
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, onFail);
            socket.on(Socket.EVENT_RECONNECT_ERROR, onFail);
            socket.on("DalvanixReceive", onReceive);
            socket.connect();
        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    /**
     * If no socket exists yet, the null access is caught and logged.
     */
    public void disconnect() {
        Logger.logDebug("Socket Disconnected");
        try {
            socket.off(Socket.EVENT_CONNECT);
            socket.off(Socket.EVENT_CONNECT_ERROR);
            socket.off(Socket.EVENT_CONNECT_TIMEOUT);
            socket.off(Socket.EVENT_RECONNECT_ERROR);
            socket.off("DalvanixReceive");
            socket.disconnect();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void subscribe(IOListener listener) {
        getListeners().add(listener);
    }

    public void unSubscribe(IOListener listener) {
        getListeners().remove(listener);
    }

    @Override
    public String getType() {
        return "reg";
    }

    @Override
    public void ioUpdate(String type, Object data) {
        // Registers, then unsubscribes, so each subscription triggers one registration; onConnect
        // subscribes again after a reconnect.
        register();
        unSubscribe(this);
    }
}
