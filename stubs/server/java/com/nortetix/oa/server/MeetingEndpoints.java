/*
 * Part of the stand-in office server (see OfficeServer): the meeting endpoints (rest/MeetingAPI).
 * Meetings are seeded (a user cannot create one through the app); their Attendees are user ids.
 * Check-ins are kept here: the time each attendee checked in to each meeting.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.MeetingAttendee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MeetingEndpoints {

    static void register(OfficeServer server) {
        Data data = server.data;
        // "meetingId:userId" -> check time (yyyy-MM-dd HH:mm)
        Map<String, String> checkTimes = new HashMap<>();

        server.route("/meeting/ListMeetings", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : data.meetings) list.add(meeting(data, m, checkTimes));
            return list;
        });

        server.route("/meeting/MyMeetings", r -> {
            int user = r.i("user");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : data.meetings) {
                if (attendees(m).contains(user)) list.add(meeting(data, m, checkTimes));
            }
            return list;
        });

        server.route("/meeting/CheckMeeting", r -> {
            int user = r.i("user");
            int meetingId = r.i("meetingId");
            Map<String, Object> meeting = null;
            for (Map<String, Object> m : data.meetings) if (id(m) == meetingId) meeting = m;
            if (meeting == null) return new OpResult(false, "No such meeting");
            if (!attendees(meeting).contains(user)) return new OpResult(false, "You are not invited to " + meeting.get("Subject"));
            String key = meetingId + ":" + user;
            if (checkTimes.containsKey(key)) return new OpResult(false, "Already checked in at " + checkTimes.get(key));
            checkTimes.put(key, Data.now("yyyy-MM-dd HH:mm"));
            return new OpResult(true, "Checked in to " + meeting.get("Subject"));
        });
    }

    private static int id(Map<String, Object> m) {
        return ((Number) m.get("MeetingID")).intValue();
    }

    private static List<Integer> attendees(Map<String, Object> m) {
        List<Integer> ids = new ArrayList<>();
        Object list = m.get("Attendees");
        if (list instanceof List) for (Object o : (List<?>) list) ids.add(((Number) o).intValue());
        return ids;
    }

    /** A seeded meeting as the app reads it: attendees with names and check times, files as seeded. */
    private static Map<String, Object> meeting(Data data, Map<String, Object> m, Map<String, String> checkTimes) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        out.put("MeetingID", id(m));
        List<MeetingAttendee> attendees = new ArrayList<>();
        for (int user : attendees(m)) {
            MeetingAttendee a = new MeetingAttendee();
            a.setUserID(user);
            a.setName(data.userName(user));
            a.setCheckTime(checkTimes.getOrDefault(id(m) + ":" + user, ""));
            attendees.add(a);
        }
        out.put("Attendees", attendees);
        if (out.get("Files") == null) out.put("Files", new ArrayList<>());
        return out;
    }
}
