/*
 * Round-trips NbytransMsg messages through toByteArray and mergeFrom. Set values come back and
 * fields never set stay unset. An appended field the body does not declare is expected to be
 * skipped, and a cut-off encoding must throw.
 */
package com.tencent.qlink.protocol.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;

import org.junit.Test;

public class NbytransMsgTest {

    @Test
    public void sendFilesRoundTrip() throws Exception {
        NbytransMsg.NearFieldFileInfo file = new NbytransMsg.NearFieldFileInfo();
        file.str_file_name.set("a.txt");
        // 5,000,000,000 is above Integer.MAX_VALUE, so getting it back shows the size keeps all 64
        // bits.
        file.int64_file_size.set(5_000_000_000L);
        // -2 sets the top bit of the unsigned 64-bit field and must come back as the same bit
        // pattern, -2.
        file.uint64_session_id.set(-2L);
        NbytransMsg.NearFieldFileSendReq req = new NbytransMsg.NearFieldFileSendReq();
        req.rpt_msg_file_list.add(file);
        // As a Java int literal 0xC0A80101 is negative, so this also covers a negative int32.
        req.int32_ip.set(0xC0A80101);
        NbytransMsg.NbySendFiles send = new NbytransMsg.NbySendFiles();
        send.msg_file_req.set(req);
        send.uint64_from_uin.set(10000L);
        NbytransMsg.MsgBody body = new NbytransMsg.MsgBody();
        body.msg_sendfile.set(send);

        NbytransMsg.MsgBody got = new NbytransMsg.MsgBody().mergeFrom(body.toByteArray());

        assertTrue(got.msg_sendfile.has());
        // msg_exit was never set, so it must not read as present after parsing.
        assertFalse(got.msg_exit.has());
        NbytransMsg.NbySendFiles s = got.msg_sendfile.get();
        assertEquals(10000L, s.uint64_from_uin.get());
        assertEquals(0xC0A80101, s.msg_file_req.get().int32_ip.get());
        assertFalse(s.msg_file_req.get().str_ssid.has());
        NbytransMsg.NearFieldFileInfo f = s.msg_file_req.get().rpt_msg_file_list.get(0);
        assertEquals("a.txt", f.str_file_name.get());
        assertEquals(5_000_000_000L, f.int64_file_size.get());
        assertEquals(-2L, f.uint64_session_id.get());
    }

    @Test
    public void discoverKeepsProfileAndSkipsUnknownFields() throws Exception {
        NbytransMsg.UserProfile user = new NbytransMsg.UserProfile();
        user.int64_uin.set(123L);
        user.int32_age.set(30);
        user.int32_sex.set(1);
        user.str_nick.set("nick");
        user.tmp_talk_sig.set(ByteStringMicro.copyFrom(new byte[] {1, 2, 3}));
        NbytransMsg.NbyDiscover discover = new NbytransMsg.NbyDiscover();
        discover.msg_user.set(user);
        NbytransMsg.MsgBody body = new NbytransMsg.MsgBody();
        body.msg_discover.set(discover);
        byte[] bytes = body.toByteArray();
        byte[] withUnknown = new byte[bytes.length + 2];
        System.arraycopy(bytes, 0, withUnknown, 0, bytes.length);
        // 15 << 3 is 120, which fits in one tag byte, and 7 is a complete one-byte varint, so the
        // added bytes parse as a whole field that the body is expected to skip.
        withUnknown[bytes.length] = (byte) (15 << 3); // field 15, varint
        withUnknown[bytes.length + 1] = 7;

        NbytransMsg.UserProfile got = new NbytransMsg.MsgBody().mergeFrom(withUnknown).msg_discover.get().msg_user.get();

        assertEquals(123L, got.int64_uin.get());
        assertEquals(30, got.int32_age.get());
        assertEquals(1, got.int32_sex.get());
        assertEquals("nick", got.str_nick.get());
        assertEquals(3, got.tmp_talk_sig.get().toByteArray().length);
    }

    @Test(expected = InvalidProtocolBufferMicroException.class)
    public void truncatedBytesAreRejected() throws Exception {
        NbytransMsg.NbyExit exit = new NbytransMsg.NbyExit();
        exit.uint64_uin.set(Long.MAX_VALUE);
        byte[] bytes = exit.toByteArray();
        // Long.MAX_VALUE is a 9-byte varint in which only the last byte lacks the continuation
        // bit, so dropping that byte leaves the value unfinished.
        byte[] cut = new byte[bytes.length - 1];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        new NbytransMsg.NbyExit().mergeFrom(cut);
    }
}
