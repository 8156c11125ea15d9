/*
 * Declares the LAN message schema in the MessageMicro protobuf style: each class is one message
 * and each public final field one member, built with its number and, for nested or repeated
 * members, the class inside. Encoding and parsing come from the MessageMicro base, so these
 * classes hold no logic. NbySendFiles wraps NearFieldFileSendReq, which repeats NearFieldFileInfo.
 */
package com.tencent.qlink.protocol.c2c;

import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.mobileqq.pb.PBBytesField;
import com.tencent.mobileqq.pb.PBInt32Field;
import com.tencent.mobileqq.pb.PBInt64Field;
import com.tencent.mobileqq.pb.PBMessageField;
import com.tencent.mobileqq.pb.PBRepeatMessageField;
import com.tencent.mobileqq.pb.PBStringField;

/**
 * The messages that nearby devices exchange over the LAN. A MsgBody carries one of them.
 */
public final class NbytransMsg {

    /**
     * Envelope for a LAN packet, with fields 1 to 5 for scan, discover, send-files, exit and
     * file-state sync. Member numbers here and below must stay fixed, since protobuf matches
     * members by number, not by Java name.
     */
    public static final class MsgBody extends MessageMicro<MsgBody> {
        public final PBMessageField<NbyScan> msg_scan = new PBMessageField<NbyScan>(1, NbyScan.class);
        public final PBMessageField<NbyDiscover> msg_discover = new PBMessageField<NbyDiscover>(2, NbyDiscover.class);
        public final PBMessageField<NbySendFiles> msg_sendfile = new PBMessageField<NbySendFiles>(3, NbySendFiles.class);
        public final PBMessageField<NbyExit> msg_exit = new PBMessageField<NbyExit>(4, NbyExit.class);
        public final PBMessageField<NbyFileStateSync> msg_sync = new PBMessageField<NbyFileStateSync>(5, NbyFileStateSync.class);
    }

    public static final class NbyScan extends MessageMicro<NbyScan> {
        public final PBInt32Field int32_data = new PBInt32Field(1, false);
    }

    /**
     * Who a discovering device is, sent inside NbyDiscover; tmp_talk_sig travels as raw bytes.
     */
    public static final class UserProfile extends MessageMicro<UserProfile> {
        public final PBInt64Field int64_uin = new PBInt64Field(1, false);
        public final PBInt32Field int32_sex = new PBInt32Field(2, false);
        public final PBInt32Field int32_age = new PBInt32Field(3, false);
        public final PBInt32Field int32_face_id = new PBInt32Field(4, false);
        public final PBStringField str_nick = new PBStringField(5);
        public final PBBytesField tmp_talk_sig = new PBBytesField(6);
    }

    public static final class NbyDiscover extends MessageMicro<NbyDiscover> {
        public final PBMessageField<UserProfile> msg_user = new PBMessageField<UserProfile>(1, UserProfile.class);
    }

    /**
     * One file of a send request: size, md5, name, thumbnail md5 and url, file url, a timeout and
     * a session id.
     */
    public static final class NearFieldFileInfo extends MessageMicro<NearFieldFileInfo> {
        public final PBInt32Field int32_timeout = new PBInt32Field(1, false);
        public final PBInt64Field int64_file_size = new PBInt64Field(2, false);
        public final PBStringField str_file_md5 = new PBStringField(3);
        public final PBStringField str_file_name = new PBStringField(4);
        public final PBStringField str_file_thumb_md5 = new PBStringField(5);
        public final PBStringField str_file_thumb_url = new PBStringField(6);
        public final PBStringField str_file_url = new PBStringField(7);
        public final PBInt64Field uint64_session_id = new PBInt64Field(8, true);
    }

    /**
     * Offer of a list of files to uint64_to_uin, one NearFieldFileInfo per file, with the sender's
     * ip, udp port and ssid.
     */
    public static final class NearFieldFileSendReq extends MessageMicro<NearFieldFileSendReq> {
        public final PBRepeatMessageField<NearFieldFileInfo> rpt_msg_file_list = new PBRepeatMessageField<NearFieldFileInfo>(1, NearFieldFileInfo.class);
        public final PBInt64Field uint64_to_uin = new PBInt64Field(2, true);
        public final PBInt32Field int32_ip = new PBInt32Field(3, false);
        public final PBInt32Field int32_udp_port = new PBInt32Field(4, false);
        public final PBStringField str_ssid = new PBStringField(5);
    }

    /**
     * Adds the sender's uin and the message's sequence, uid and time to the request.
     */
    public static final class NbySendFiles extends MessageMicro<NbySendFiles> {
        public final PBMessageField<NearFieldFileSendReq> msg_file_req = new PBMessageField<NearFieldFileSendReq>(1, NearFieldFileSendReq.class);
        public final PBInt64Field uint64_from_uin = new PBInt64Field(2, true);
        public final PBInt32Field uint32_msg_seq = new PBInt32Field(3, true);
        public final PBInt64Field uint64_msg_uid = new PBInt64Field(4, true);
        public final PBInt32Field uint32_msg_time = new PBInt32Field(5, true);
    }

    public static final class NbyExit extends MessageMicro<NbyExit> {
        public final PBInt32Field int32_type = new PBInt32Field(1, false);
        public final PBInt64Field uint64_uin = new PBInt64Field(2, true);
    }

    /**
     * A transfer's state by session id: eType, the reporting uin and an error code.
     */
    public static final class NbyFileStateSync extends MessageMicro<NbyFileStateSync> {
        public final PBInt64Field uint64_session_id = new PBInt64Field(1, true);
        public final PBInt32Field eType = new PBInt32Field(2, false);
        public final PBInt64Field uint64_from_uin = new PBInt64Field(3, true);
        public final PBInt32Field int32_error_code = new PBInt32Field(4, false);
    }
}
