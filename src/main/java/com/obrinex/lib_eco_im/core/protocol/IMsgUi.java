/*
 * Read-only view of a chat message's id, sender, target and text content.
 */
package com.obrinex.lib_eco_im.core.protocol;

public interface IMsgUi {
    long getMessageId();

    int getSenderId();

    int getTargetId();

    String getContent();
}
