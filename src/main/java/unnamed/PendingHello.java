/*
 * One hello waiting for a send result: the contact's uin and the seq it was sent under.
 */
package unnamed;

class PendingHello {
    String contactUin;
    final NbyContactsHelloMgr owner;
    int seq;

    PendingHello(NbyContactsHelloMgr owner) {
        this.owner = owner;
    }
}
