/*
 * Part of the stand-in office server (see OfficeServer): the purchase endpoints (rest/PurchaseAPI).
 */
package com.nortetix.oa.server;

class PurchaseEndpoints {

    static void register(OfficeServer server) {
    }
}
