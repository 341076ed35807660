/*
 * Part of the stand-in office server (see OfficeServer): the borrow endpoints (rest/BorrowAPI).
 */
package com.nortetix.oa.server;

class BorrowEndpoints {

    static void register(OfficeServer server) {
    }
}
