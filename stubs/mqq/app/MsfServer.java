// Stand-in for the near-field server behind MSF (not rebuilt): it keeps the near-field info that
// each account reports and answers each request from it. A user list holds the other accounts
// that reported the same gateway; a judge says whether two accounts share a network.
package mqq.app;

import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import tencent.im.s2c.msgtype0x211.submsgtype0x8.C2CType0x211_SubC2CType0x8.*;

public final class MsfServer {
    private static final Map<Long, NearfieldInfo> reported = new LinkedHashMap<Long, NearfieldInfo>();
    private static int sessionSeq = 0;

    private MsfServer() {
    }

    /** Forgets every account's report. */
    public static synchronized void reset() {
        reported.clear();
    }

    public static synchronized FromServiceMsg handle(ToServiceMsg msg) {
        String cmd = msg.getServiceCmd();
        byte[] buf = msg.getWupBuffer();
        try {
            byte[] body = buf == null || buf.length < 4 ? new byte[0] : Arrays.copyOfRange(buf, 4, buf.length);
            long uin = Long.parseLong(msg.getUin());
            MessageMicro<?> resp;
            if (cmd.endsWith(".ReqGetList")) {
                ReqGetList req = new ReqGetList().mergeFrom(body);
                reported.put(uin, req.msg_nearfield_info.get());
                RespGetList r = new RespGetList();
                r.msg_head.set(head(req.msg_head.get().int32_seq.get()));
                for (Map.Entry<Long, NearfieldInfo> e : reported.entrySet()) {
                    if (e.getKey() != uin && sameNet(req.msg_nearfield_info.get(), e.getValue())) {
                        UserProfile u = new UserProfile();
                        u.uint64_uin.set(e.getKey());
                        u.str_nick.set(String.valueOf(e.getKey()));
                        JudgeResult j = new JudgeResult();
                        j.type.set(0);
                        u.msg_result.set(j);
                        r.rpt_msg_user_list.add(u);
                    }
                }
                r.uint32_session_id.set(req.uint32_session_id.get() != 0 ? req.uint32_session_id.get() : ++sessionSeq);
                r.int32_update_interval.set(60);
                resp = r;
            } else if (cmd.endsWith(".ReqAIOJudge")) {
                ReqAIOJudge req = new ReqAIOJudge().mergeFrom(body);
                reported.put(uin, req.msg_nearfield_info.get());
                NearfieldInfo peer = reported.get(req.uint64_to_uin.get());
                JudgeResult j = new JudgeResult();
                if (peer == null) {
                    j.type.set(6); // peer offline on the wire
                } else if (req.msg_nearfield_info.get().msg_ip_info.get().int32_ip.get() == 0) {
                    j.type.set(3); // no LAN here
                } else {
                    j.type.set(sameNet(req.msg_nearfield_info.get(), peer) ? 0 : 1);
                }
                RespAIOJudge r = new RespAIOJudge();
                r.msg_head.set(head(req.msg_head.get().int32_seq.get()));
                r.msg_result.set(j);
                r.uint32_timeout.set(90);
                resp = r;
            } else if (cmd.endsWith(".ReqExit")) {
                ReqExit req = new ReqExit().mergeFrom(body);
                reported.remove(uin);
                RespExit r = new RespExit();
                r.msg_head.set(head(req.msg_head.get().int32_seq.get()));
                resp = r;
            } else if (cmd.endsWith(".ReqReportNearFiledAbi")) {
                ReqReportNearFieldAbi req = new ReqReportNearFieldAbi().mergeFrom(body);
                reported.put(uin, req.msg_nearfield_info.get());
                resp = new RespExit();
            } else {
                return new FromServiceMsg(cmd, 1001, 0, null);
            }
            byte[] out = resp.toByteArray();
            return new FromServiceMsg(cmd, 1000, 0, ByteBuffer.allocate(4 + out.length).putInt(4 + out.length).put(out).array());
        } catch (InvalidProtocolBufferMicroException | NumberFormatException e) {
            return new FromServiceMsg(cmd, 1001, 0, null);
        }
    }

    private static BusiRespHead head(int seq) {
        BusiRespHead h = new BusiRespHead();
        h.int32_seq.set(seq);
        h.int32_reply_code.set(0);
        return h;
    }

    private static boolean sameNet(NearfieldInfo a, NearfieldInfo b) {
        IPAddrInfo x = a.msg_ip_info.get();
        IPAddrInfo y = b.msg_ip_info.get();
        return x.int32_ip.get() != 0 && y.int32_ip.get() != 0 && x.int32_gateway.get() == y.int32_gateway.get();
    }
}
