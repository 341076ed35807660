/*
 * Part of the stand-in office server (see OfficeServer): the meeting endpoints (rest/MeetingAPI).
 */
package com.nortetix.oa.server;

class MeetingEndpoints {

    static void register(OfficeServer server) {
    }
}
