package com.zenvolio.core.database.handler;

import com.zenvolio.core.database.bean.Contact;

/**
 * The user's contacts as they change.
 */
public class ContactHandler {

    /**
     * Told when a contact changes; type 0: the contact became a friend.
     */
    public interface ContactChangeListener {
        void onChange(int type, Contact contact);
    }
}
