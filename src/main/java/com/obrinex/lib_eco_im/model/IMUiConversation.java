/*
 * Identifies a chat by its kind (private or room) plus a numeric target id, with equals and
 * hashCode built on both so it can key maps and sets. The nested enum converts the kind to and
 * from an int code and a path string.
 */
package com.obrinex.lib_eco_im.model;

public class IMUiConversation {

    public enum ConversationType {
        PRIVATE(1, "private"),
        ROOM(2, "room");
        private int value;
        private String path;

        ConversationType(int value, String path) {
            this.value = value;
            this.path = path;
        }

        public int getValue() {
            return value;
        }

        public String getPath() {
            return path;
        }

        /**
         * Linear scan over the two constants; an unknown code such as 0 yields null rather than an
         * exception, so callers must check the result.
         */
        public static ConversationType getConversationType(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        public static ConversationType getConversationType(String path) {
            for (ConversationType type : values()) {
                // Case is ignored, so "ROOM" and "room" both give ROOM; a null or unknown path
                // falls through to null.
                if (type.path.equalsIgnoreCase(path)) {
                    return type;
                }
            }
            return null;
        }

    }

    private int targetId;
    private ConversationType type;

    public IMUiConversation(ConversationType conversationType, int targetId) {
        this.targetId = targetId;
        this.type = conversationType;
    }

    public void setTargetId(int mTargetId) {
        this.targetId = mTargetId;
    }

    public int getTargetId() {
        return targetId;
    }

    public ConversationType getType() {
        return type;
    }

    public void setType(ConversationType mType) {
        this.type = mType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IMUiConversation that = (IMUiConversation) o;

        // Equal only when both the target id and the kind match, so private chat 5 and room 5 stay
        // distinct.
        return targetId == that.targetId && type == that.type;
    }

    @Override
    public int hashCode() {
        // Mixes in the kind's code: target 5 in a room gives 31*5+2 = 157, in a private chat 156.
        // Since setTargetId and setType change the hash, don't mutate an instance while it sits in
        // a hashed collection.
        return 31 * targetId + type.getValue();    // targetId * 31
    }

}
