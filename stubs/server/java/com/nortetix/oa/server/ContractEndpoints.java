/*
 * Part of the stand-in office server (see OfficeServer): the contract endpoints (rest/ContractAPI).
 */
package com.nortetix.oa.server;

class ContractEndpoints {

    static void register(OfficeServer server) {
    }
}
