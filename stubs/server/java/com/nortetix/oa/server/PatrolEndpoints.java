/*
 * Part of the stand-in office server (see OfficeServer): the patrol endpoints (rest/PatrolAPI and TourAPI).
 */
package com.nortetix.oa.server;

class PatrolEndpoints {

    static void register(OfficeServer server) {
    }
}
