// Host stand-in: the server's near-field messages (requests, replies and pushed file bodies), as pb
// messages on the com.tencent.mobileqq.pb stand-in, with the fields QlinkMSFCmdChannel reads and writes.
package tencent.im.s2c.msgtype0x211.submsgtype0x8;

import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.mobileqq.pb.PBBoolField;
import com.tencent.mobileqq.pb.PBBytesField;
import com.tencent.mobileqq.pb.PBInt32Field;
import com.tencent.mobileqq.pb.PBInt64Field;
import com.tencent.mobileqq.pb.PBMessageField;
import com.tencent.mobileqq.pb.PBRepeatMessageField;
import com.tencent.mobileqq.pb.PBStringField;

public final class C2CType0x211_SubC2CType0x8 {

    public static final class BusiReqHead extends MessageMicro<BusiReqHead> {
        public final PBInt32Field int32_version = new PBInt32Field(1, false);
        public final PBInt32Field int32_seq = new PBInt32Field(2, false);
    }

    public static final class BusiRespHead extends MessageMicro<BusiRespHead> {
        public final PBInt32Field int32_version = new PBInt32Field(1, false);
        public final PBInt32Field int32_seq = new PBInt32Field(2, false);
        public final PBInt32Field int32_reply_code = new PBInt32Field(3, false);
        public final PBStringField str_result = new PBStringField(4);
    }

    public static final class GPS extends MessageMicro<GPS> {
        public final PBInt32Field int32_lat = new PBInt32Field(1, false);
        public final PBInt32Field int32_lon = new PBInt32Field(2, false);
        public final PBInt32Field int32_alt = new PBInt32Field(3, false);
        public final PBInt32Field eType = new PBInt32Field(4, false);
    }

    public static final class Wifi extends MessageMicro<Wifi> {
        public final PBInt64Field uint64_mac = new PBInt64Field(1, true);
        public final PBInt32Field int32_rssi = new PBInt32Field(2, false);
    }

    public static final class Cell extends MessageMicro<Cell> {
        public final PBInt32Field int32_mcc = new PBInt32Field(1, false);
        public final PBInt32Field int32_mnc = new PBInt32Field(2, false);
        public final PBInt32Field int32_lac = new PBInt32Field(3, false);
        public final PBInt32Field int32_cellid = new PBInt32Field(4, false);
        public final PBInt32Field int32_rssi = new PBInt32Field(5, false);
    }

    public static final class LBSInfo extends MessageMicro<LBSInfo> {
        public final PBMessageField<GPS> msg_gps = new PBMessageField<GPS>(1, GPS.class);
        public final PBRepeatMessageField<Wifi> rpt_msg_wifis = new PBRepeatMessageField<Wifi>(2, Wifi.class);
        public final PBRepeatMessageField<Cell> rpt_msg_cells = new PBRepeatMessageField<Cell>(3, Cell.class);
    }

    public static final class ConnType extends MessageMicro<ConnType> {
        public final PBInt32Field type = new PBInt32Field(1, false);
        public final PBStringField str_desription = new PBStringField(2);
    }

    public static final class IPAddrInfo extends MessageMicro<IPAddrInfo> {
        public final PBInt32Field int32_ip = new PBInt32Field(1, false);
        public final PBInt32Field int32_mask = new PBInt32Field(2, false);
        public final PBInt32Field int32_gateway = new PBInt32Field(3, false);
    }

    public static final class WifiDetailInfo extends MessageMicro<WifiDetailInfo> {
        public final PBBoolField bool_self_establish = new PBBoolField(1);
        public final PBStringField str_ssid = new PBStringField(2);
        public final PBStringField str_mac = new PBStringField(3);
    }

    public static final class WifiAbility extends MessageMicro<WifiAbility> {
        public final PBBoolField bool_establish_abi = new PBBoolField(1);
        public final PBBoolField bool_auto_connect_abi = new PBBoolField(2);
    }

    public static final class NearfieldInfo extends MessageMicro<NearfieldInfo> {
        public final PBMessageField<LBSInfo> msg_lbs_info = new PBMessageField<LBSInfo>(1, LBSInfo.class);
        public final PBMessageField<ConnType> msg_conn_type = new PBMessageField<ConnType>(2, ConnType.class);
        public final PBMessageField<IPAddrInfo> msg_ip_info = new PBMessageField<IPAddrInfo>(3, IPAddrInfo.class);
        public final PBMessageField<WifiDetailInfo> msg_wifi_detail = new PBMessageField<WifiDetailInfo>(4, WifiDetailInfo.class);
        public final PBMessageField<WifiAbility> msg_wifi_abi = new PBMessageField<WifiAbility>(5, WifiAbility.class);
    }

    public static final class JudgeResult extends MessageMicro<JudgeResult> {
        public final PBInt32Field type = new PBInt32Field(1, false);
        public final PBStringField str_ssid = new PBStringField(2);
        public final PBStringField str_tips = new PBStringField(3);
        public final PBInt32Field int32_idle_timeout = new PBInt32Field(4, false);
    }

    public static final class UserProfile extends MessageMicro<UserProfile> {
        public final PBInt64Field uint64_uin = new PBInt64Field(1, true);
        public final PBInt32Field int32_sex = new PBInt32Field(2, false);
        public final PBInt32Field int32_age = new PBInt32Field(3, false);
        public final PBStringField str_nick = new PBStringField(4);
        public final PBInt32Field int32_face_id = new PBInt32Field(5, false);
        public final PBBytesField bytes_tmp_talk_sig = new PBBytesField(6);
        public final PBMessageField<JudgeResult> msg_result = new PBMessageField<JudgeResult>(7, JudgeResult.class);
    }

    public static final class ReqGetList extends MessageMicro<ReqGetList> {
        public final PBMessageField<BusiReqHead> msg_head = new PBMessageField<BusiReqHead>(1, BusiReqHead.class);
        public final PBMessageField<NearfieldInfo> msg_nearfield_info = new PBMessageField<NearfieldInfo>(2, NearfieldInfo.class);
        public final PBInt32Field uint32_session_id = new PBInt32Field(3, true);
        public final PBBytesField bytes_cookie = new PBBytesField(4);
    }

    public static final class RespGetList extends MessageMicro<RespGetList> {
        public final PBMessageField<BusiRespHead> msg_head = new PBMessageField<BusiRespHead>(1, BusiRespHead.class);
        public final PBRepeatMessageField<UserProfile> rpt_msg_user_list = new PBRepeatMessageField<UserProfile>(2, UserProfile.class);
        public final PBInt32Field uint32_session_id = new PBInt32Field(3, true);
        public final PBInt32Field int32_update_interval = new PBInt32Field(4, false);
        public final PBBytesField bytes_cookie = new PBBytesField(5);
    }

    public static final class ReqAIOJudge extends MessageMicro<ReqAIOJudge> {
        public final PBMessageField<BusiReqHead> msg_head = new PBMessageField<BusiReqHead>(1, BusiReqHead.class);
        public final PBInt64Field uint64_to_uin = new PBInt64Field(2, true);
        public final PBMessageField<NearfieldInfo> msg_nearfield_info = new PBMessageField<NearfieldInfo>(3, NearfieldInfo.class);
    }

    public static final class RespAIOJudge extends MessageMicro<RespAIOJudge> {
        public final PBMessageField<BusiRespHead> msg_head = new PBMessageField<BusiRespHead>(1, BusiRespHead.class);
        public final PBMessageField<JudgeResult> msg_result = new PBMessageField<JudgeResult>(2, JudgeResult.class);
        public final PBInt32Field uint32_timeout = new PBInt32Field(3, true);
    }

    public static final class ReqReportNearFieldAbi extends MessageMicro<ReqReportNearFieldAbi> {
        public final PBMessageField<BusiReqHead> msg_head = new PBMessageField<BusiReqHead>(1, BusiReqHead.class);
        public final PBInt64Field uint64_from_uin = new PBInt64Field(2, true);
        public final PBMessageField<NearfieldInfo> msg_nearfield_info = new PBMessageField<NearfieldInfo>(3, NearfieldInfo.class);
        public final PBBytesField bytes_cookie = new PBBytesField(4);
    }

    public static final class ReqExit extends MessageMicro<ReqExit> {
        public final PBMessageField<BusiReqHead> msg_head = new PBMessageField<BusiReqHead>(1, BusiReqHead.class);
        public final PBInt32Field uint32_session_id = new PBInt32Field(2, true);
        public final PBMessageField<NearfieldInfo> msg_nearfield_info = new PBMessageField<NearfieldInfo>(3, NearfieldInfo.class);
    }

    public static final class RespExit extends MessageMicro<RespExit> {
        public final PBMessageField<BusiRespHead> msg_head = new PBMessageField<BusiRespHead>(1, BusiRespHead.class);
    }

    public static final class NearFieldFileInfo extends MessageMicro<NearFieldFileInfo> {
        public final PBStringField str_file_name = new PBStringField(1);
        public final PBInt64Field uint64_file_size = new PBInt64Field(2, true);
        public final PBStringField str_file_md5 = new PBStringField(3);
        public final PBStringField str_file_url = new PBStringField(4);
        public final PBStringField str_file_thumb_md5 = new PBStringField(5);
        public final PBStringField str_file_thumb_url = new PBStringField(6);
        public final PBInt64Field uint64_session_id = new PBInt64Field(7, true);
        public final PBInt32Field int32_timeout = new PBInt32Field(8, false);
    }

    public static final class NearFieldFileSendReq extends MessageMicro<NearFieldFileSendReq> {
        public final PBInt64Field uint64_to_uin = new PBInt64Field(1, true);
        public final PBInt32Field int32_ip = new PBInt32Field(2, false);
        public final PBInt32Field int32_udp_port = new PBInt32Field(3, false);
        public final PBStringField str_ssid = new PBStringField(4);
        public final PBInt32Field int32_conn_wifiap_timeout = new PBInt32Field(5, false);
        public final PBRepeatMessageField<NearFieldFileInfo> rpt_msg_file_list = new PBRepeatMessageField<NearFieldFileInfo>(6, NearFieldFileInfo.class);
    }

    public static final class NearFieldFileStateSync extends MessageMicro<NearFieldFileStateSync> {
        public final PBInt64Field uint64_session_id = new PBInt64Field(1, true);
        public final PBInt32Field eType = new PBInt32Field(2, false);
        public final PBInt64Field uint64_from_uin = new PBInt64Field(3, true);
        public final PBInt32Field int32_error_code = new PBInt32Field(4, false);
    }

    public static final class MsgBody extends MessageMicro<MsgBody> {
        public final PBInt32Field msg_type = new PBInt32Field(1, false);
        public final PBMessageField<NearFieldFileSendReq> msg_ccnf_filesend_req = new PBMessageField<NearFieldFileSendReq>(2, NearFieldFileSendReq.class);
        public final PBMessageField<NearFieldFileStateSync> msg_ccnf_filestate_sync = new PBMessageField<NearFieldFileStateSync>(3, NearFieldFileStateSync.class);
    }

    /** A pushed change of the near-field user list: the whole list (type 0) or changes (type 1, op 2 adds, 3 removes). */
    public static final class NotifyUser extends MessageMicro<NotifyUser> {
        public final PBInt32Field int32_op = new PBInt32Field(1, false);
        public final PBMessageField<UserProfile> msg_user = new PBMessageField<UserProfile>(2, UserProfile.class);
    }

    public static final class NotifyList extends MessageMicro<NotifyList> {
        public final PBInt32Field uint32_session_id = new PBInt32Field(1, true);
        public final PBInt32Field int32_update_type = new PBInt32Field(2, false);
        public final PBRepeatMessageField<NotifyUser> rpt_msg_users = new PBRepeatMessageField<NotifyUser>(3, NotifyUser.class);
    }
}
