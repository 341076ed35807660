/*
 * Part of the stand-in office server (see OfficeServer): the patrol endpoints (rest/PatrolAPI and TourAPI).
 * Patrols (one scanned patrol point each), patrol rounds and tours (field work) are kept as posted;
 * lists are newest first. A user's patrol interval is the PatrolMinutes of the user's field.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.PatrolRoundDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PatrolEndpoints {

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Map<String, Object>> patrols = new ArrayList<>();
        Map<Integer, String> latestRounds = new HashMap<>();
        List<Map<String, Object>> tours = new ArrayList<>();

        server.route("/Patrol/AddPatrol", r -> {
            String tag = r.s("Tag");
            if (tag == null || tag.isEmpty()) return new OpResult(false, "No patrol point scanned");
            if (data.user(r.i("UserID")) == null) return new OpResult(false, "Unknown user");
            if (data.field(r.i("FieldID")) == null) return new OpResult(false, "Unknown patrol point field");
            Map<String, Object> patrol = new LinkedHashMap<>();
            patrol.put("Lat", r.d("Lat"));
            patrol.put("Lng", r.d("Lng"));
            patrol.put("Tag", tag);
            patrol.put("Addr", r.s("Addr"));
            patrol.put("UserID", r.i("UserID"));
            patrol.put("FieldID", r.i("FieldID"));
            patrol.put("ImageUrl", server.keep("patrol", r.file("file")));
            patrol.put("User", data.userName(r.i("UserID")));
            patrol.put("CreateTime", Data.now("yyyy-MM-dd HH:mm"));
            patrols.add(0, patrol);
            return new OpResult(true, "Patrol recorded");
        });

        // The app sends a day (date) for one field.
        server.route("/Patrol/PatrolByField", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : patrols) {
                if ((int) p.get("FieldID") == r.i("field") && ((String) p.get("CreateTime")).startsWith(r.s("date"))) list.add(p);
            }
            return list;
        });

        server.route("/Patrol/PatrolByUser", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : patrols) {
                if ((int) p.get("UserID") == r.i("user") && Data.inPeriod((String) p.get("CreateTime"), r.i("type"))) list.add(p);
            }
            return list;
        });

        server.route("/Patrol/AddPatrolRound", r -> {
            if (data.user(r.i("userId")) == null) return new OpResult(false, "Unknown user");
            latestRounds.put(r.i("userId"), Data.now("yyyy-MM-dd HH:mm"));
            return new OpResult(true, "Patrol round committed");
        });

        // Before a user's first round the interval counts from now (the login).
        server.route("/Patrol/LatestPatrolRound", r -> {
            Data.Account account = data.user(r.i("userId"));
            Data.Site site = account == null ? null : data.field(account.FieldID);
            PatrolRoundDTO round = new PatrolRoundDTO();
            round.PatrolInterval = site == null ? 0 : site.PatrolMinutes;
            round.LatestTime = latestRounds.getOrDefault(r.i("userId"), Data.now("yyyy-MM-dd HH:mm"));
            return round;
        });

        server.route("/Tour/AddOverTime", r -> {
            Data.Site site = data.field(r.i("field"));
            if (data.user(r.i("user")) == null) return new OpResult(false, "Unknown user");
            if (site == null) return new OpResult(false, "Unknown field");
            String photo = server.keep("tour", r.file("file"));
            Map<String, Object> tour = new LinkedHashMap<>();
            tour.put("TourID", data.nextId("tour"));
            tour.put("UserID", r.i("user"));
            tour.put("FieldID", site.FieldID);
            tour.put("Lat", r.d("lat"));
            tour.put("Lng", r.d("lng"));
            tour.put("User", data.userName(r.i("user")));
            tour.put("Field", site.Name);
            tour.put("Addr", r.s("addr"));
            tour.put("PhotoUrl", photo == null ? null : server.url() + photo);
            tour.put("Remark", r.s("remark"));
            tour.put("CreateTime", Data.now("yyyy-MM-dd HH:mm"));
            tours.add(0, tour);
            return new OpResult(true, "Field work recorded");
        });

        server.route("/Tour/TourListByDay", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : tours) {
                if (r.s("date") != null && ((String) t.get("CreateTime")).startsWith(r.s("date"))) list.add(t);
            }
            return UserEndpoints.wrap("Tours", list);
        });

        server.route("/Tour/GetMyTour", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : tours) {
                if ((int) t.get("UserID") == r.i("userId") && Data.inPeriod((String) t.get("CreateTime"), r.i("queryType"))) list.add(t);
            }
            return UserEndpoints.wrap("Tours", list);
        });
    }
}
