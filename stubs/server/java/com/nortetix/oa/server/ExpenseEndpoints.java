/*
 * Part of the stand-in office server (see OfficeServer): the expense endpoints (rest/ExpenseAPI).
 */
package com.nortetix.oa.server;

class ExpenseEndpoints {

    static void register(OfficeServer server) {
    }
}
