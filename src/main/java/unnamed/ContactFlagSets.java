/*
 * Holds four separate hash sets, one per flag bit (uin 1, ip 2, pending 4, done 8); the
 * constructor creates each set empty, so no set is null right after construction.
 */
package unnamed;

import java.util.HashSet;

public class ContactFlagSets {
    public static final int FLAG_DONE = 8;
    public static final int FLAG_PENDING = 4;
    public static final int FLAG_UIN = 1;
    public static final int FLAG_IP = 2;
    public HashSet doneSet;
    public HashSet ipSet;
    public HashSet pendingSet;
    public HashSet uinSet;

    public ContactFlagSets() {
        this.uinSet = new HashSet();
        this.ipSet = new HashSet();
        this.pendingSet = new HashSet();
        this.doneSet = new HashSet();
    }
}
