/*
 * Integer result codes that QlinkDataCenter.addContact returns: zero on success, negative on
 * failure.
 */
package com.tencent.qlink.data;

public class QlinkDataCenter$RCode {
	static final int RCODE_OK = 0;
	static final int RCODE_CONTACT_EXSITED = -1;
	static final int RCODE_PARAM_NULL = -2;
}
