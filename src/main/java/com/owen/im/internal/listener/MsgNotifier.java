package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the app's listeners of stored messages: a new message, and a message that changes its
 * conversation (countUnread: whether it counts as unread there).
 */
public class MsgNotifier {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void notifyNewMsg(MsgBean msg) {
        for (Listener listener : listeners) {
            listener.onNewMsg(msg);
        }
    }

    public void notifyConversation(MsgBean msg, boolean countUnread) {
        for (Listener listener : listeners) {
            listener.onConversation(msg, countUnread);
        }
    }

    public interface Listener {
        void onNewMsg(MsgBean msg);

        void onConversation(MsgBean msg, boolean countUnread);
    }
}
