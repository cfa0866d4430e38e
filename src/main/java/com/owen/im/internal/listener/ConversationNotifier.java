/*
 * Passes conversation changes on to registered listeners, in the order they were added.
 * CopyOnWriteArrayList lets a listener be added during a notification; the running loop sees the
 * list as it was when the loop began.
 */
package com.owen.im.internal.listener;

import com.owen.im.internal.connect.db.model.ConversationEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the app's listeners that a conversation changed, with the kind of change.
 */
public class ConversationNotifier {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void notifyChange(int type, ConversationEntity conversation) {
        for (Listener listener : listeners) {
            listener.onChange(type, conversation);
        }
    }

    public interface Listener {
        void onChange(int type, ConversationEntity conversation);
    }
}
