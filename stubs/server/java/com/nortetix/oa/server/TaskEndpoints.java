/*
 * Part of the stand-in office server (see OfficeServer): the task endpoints (rest/TaskAPI).
 */
package com.nortetix.oa.server;

class TaskEndpoints {

    static void register(OfficeServer server) {
    }
}
