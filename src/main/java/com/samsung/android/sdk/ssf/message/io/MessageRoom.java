/*
 * Describes a message room: its id, whether it is single or group, its members, its title and a
 * message TTL value. Type and Member.Status each wrap an SSMGPB protocol enum. getValue gives the
 * protocol value, and valueOf maps a protocol value back, returning null for any value it does not
 * list. Member pairs a long DUID and an MSISDN string with a Status.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageRoom {

    /******************************************************************************
    * Message Room Type
    *****************************************************************************/
    public enum Type {
        SINGLE      (SSMGPB.ChatType.SINGLE),
        GROUP       (SSMGPB.ChatType.GROUP);

        private final SSMGPB.ChatType value;

        Type(SSMGPB.ChatType value) {
            this.value = value;
        }

        /**
         * Returns SINGLE or GROUP for the matching ChatType and null for any other ChatType. A
         * null argument throws NullPointerException from the switch.
         */
        public static Type valueOf(SSMGPB.ChatType val) {
            Type ret = null;

            switch(val) {
            case SINGLE:
                ret = Type.SINGLE;
                break;
            case GROUP:
                ret = Type.GROUP;
                break;
            default:
                break;
            }

            return ret;
        }

        public final SSMGPB.ChatType getValue() {
            return value;
        }
    }

   /******************************************************************************
   * Message Room Member
   *****************************************************************************/
    public static class Member {

        /**
         * Status.
         * @hide
         */
        public enum Status {
            /**
             * Each status is tied to exactly one NotiType. OWNER and OWNER_BY_SYSTEM remain
             * separate constants because they map to two distinct owner-change NotiTypes.
             */
            ENTERED     (SSMGPB.NotiType.ENTER), // entered chat
            LEFT        (SSMGPB.NotiType.LEAVE), // left chat
            ENABLED     (SSMGPB.NotiType.ENABLED), // member enabled
            DISABLED    (SSMGPB.NotiType.DISABLED), // member disabled
            DEREGISTERED(SSMGPB.NotiType.DEREGISTERED), // deregistered
            OWNER       (SSMGPB.NotiType.OWNER_CHANGED), // owner changed
            OWNER_BY_SYSTEM(SSMGPB.NotiType.OWNER_CHANGED_BY_SYSTEM), // owner changed by system
            EXPELLED    (SSMGPB.NotiType.EXPELLED), // member expelled
            MEMBER      (SSMGPB.NotiType.CHATROOM_MEMBER); // chat room member

            private final SSMGPB.NotiType value;

            Status(SSMGPB.NotiType value) {
                this.value = value;
            }

            /**
             * Reverses getValue for the nine listed NotiTypes; for example, OWNER_CHANGED gives
             * OWNER. Any other NotiType returns null. A new Status constant also needs a case
             * here, or its protocol value will not map back.
             */
            public static Status valueOf(SSMGPB.NotiType val) {
                Status ret = null;

                switch(val) {
                case ENTER:
                    ret = Status.ENTERED;
                    break;
                case LEAVE:
                    ret = Status.LEFT;
                    break;
                case ENABLED:
                    ret = Status.ENABLED;
                    break;
                case DISABLED:
                    ret = Status.DISABLED;
                    break;
                case DEREGISTERED:
                    ret = Status.DEREGISTERED;
                    break;
                case OWNER_CHANGED:
                    ret = Status.OWNER;
                    break;
                case OWNER_CHANGED_BY_SYSTEM:
                    ret = Status.OWNER_BY_SYSTEM;
                    break;
                case EXPELLED:
                    ret = Status.EXPELLED;
                    break;
                case CHATROOM_MEMBER:
                    ret = Status.MEMBER;
                    break;
                default:
                    break;
                }

                return ret;
            }

            public final SSMGPB.NotiType getValue() {
                return value;
            }
        }

        /**
         * The DUID is a long here, whereas MessageAck carries its receiver DUID as a String.
         */
        private long duid;
        private String msisdn;
        private Status status;

        public Member(long duid, String msisdn, Status status) {
            super();
            this.duid = duid;
            this.msisdn = msisdn;
            this.status = status;
        }

        public long getDuid() {
            return duid;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public Status getStatus() {
            return status;
        }
    }

    private long msgRoomId;
    private Type msgRoomType;
    /**
     * The list is stored by reference, so getMsgRoomMemberList returns the caller's own list and
     * changes to it show through.
     */
    private ArrayList<Member> msgRoomMemberList;
    private String msgRoomTitle;
    /**
     * An int whose unit this class does not define; it is stored and returned as given.
     */
    private int msgTtl;

    public MessageRoom(long msgRoomId, Type msgRoomType,
            ArrayList<Member> msgRoomMemberList, String msgRoomTitle, int msgTtl) {
        super();
        this.msgRoomId = msgRoomId;
        this.msgRoomType = msgRoomType;
        this.msgRoomMemberList = msgRoomMemberList;
        this.msgRoomTitle = msgRoomTitle;
        this.msgTtl = msgTtl;
    }

    public long getMsgRoomId() {
        return msgRoomId;
    }

    public Type getMsgRoomType() {
        return msgRoomType;
    }

    public ArrayList<Member> getMsgRoomMemberList() {
        return msgRoomMemberList;
    }

    public String getMsgRoomTitle() {
        return msgRoomTitle;
    }

    public int getMsgTtl() {
        return msgTtl;
    }

}
