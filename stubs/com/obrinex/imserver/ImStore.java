// Stand-in IM server (stub): what the server keeps (private messages, room members, positions), shared by its socket and HTTP parts.
package com.obrinex.imserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One store per JVM; callers synchronize on it.
 */
class ImStore {

    static final ImStore INSTANCE = new ImStore();

    /** A private message. */
    static class Msg {
        long id;
        int from;
        int to;
        String content;
        int createTime;             // seconds
        boolean read;
        boolean delivered;          // acknowledged by the receiver's client
        final Set<Integer> deletedFor = new HashSet<>();

        boolean between(int a, int b) {
            return (from == a && to == b) || (from == b && to == a);
        }

        int peerOf(int user) {
            return from == user ? to : from;
        }
    }

    private long mNextMessageId = 1000;
    final List<Msg> messages = new ArrayList<>();
    final Map<Integer, Set<Integer>> rooms = new LinkedHashMap<>();
    final Map<Integer, int[]> locations = new LinkedHashMap<>();     // user -> {lon, lat}

    long newMessageId() {
        return ++mNextMessageId;
    }

    Msg addMessage(int from, int to, String content, int createTime) {
        Msg m = new Msg();
        m.id = newMessageId();
        m.from = from;
        m.to = to;
        m.content = content;
        m.createTime = createTime;
        messages.add(m);
        return m;
    }

    Msg message(long id) {
        for (Msg m : messages) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** Messages to user that its client has not acknowledged, oldest first. */
    List<Msg> undelivered(int user) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.to == user && !m.delivered) {
                list.add(m);
            }
        }
        return list;
    }

    /** The conversation of user with peer as user sees it (deletions of user left out), oldest first. */
    List<Msg> conversation(int user, int peer) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            if (m.between(user, peer) && !m.deletedFor.contains(user)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The peers user has messages with, most recent conversation first. */
    List<Integer> peers(int user) {
        LinkedHashSet<Integer> peers = new LinkedHashSet<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if ((m.from == user || m.to == user) && !m.deletedFor.contains(user)) {
                peers.add(m.peerOf(user));
            }
        }
        return new ArrayList<>(peers);
    }

    Set<Integer> room(int roomId) {
        Set<Integer> members = rooms.get(roomId);
        if (members == null) {
            members = new LinkedHashSet<>();
            rooms.put(roomId, members);
        }
        return members;
    }

    /** The rooms user is in. */
    List<Integer> roomsOf(int user) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : rooms.entrySet()) {
            if (e.getValue().contains(user)) {
                list.add(e.getKey());
            }
        }
        return list;
    }
}
