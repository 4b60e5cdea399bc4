package com.wellaza.sdk.core.customer;

/** Receives the customer service unread message count. */
public interface Delegate {

    void unreadCount(int count);
}
