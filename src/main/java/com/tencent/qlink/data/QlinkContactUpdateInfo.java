package com.tencent.qlink.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact list pushed by the server: updateType 0 is the full list, 1 a delta, 2 asks for a
 * fresh pull. In a delta each entry's uin field carries the operation (1 keep, 2 add, 3 remove).
 */
public class QlinkContactUpdateInfo {
    public static class ContactInfo {
        /**
         * Read it as the class comment says: in a delta it holds the operation code.
         */
        public int uin;
        public QlinkUsrProfileEx profileEx;

        public ContactInfo(int uin, QlinkUsrProfileEx profileEx) {
            this.uin = uin;
            this.profileEx = profileEx;
        }
    }

    public int updateType;
    /**
     * Untyped list that starts empty; nothing here checks what is added to it.
     */
    public List contacts = new ArrayList();
}
