/*
 * Part of the stand-in office server (see OfficeServer): the contract endpoints (rest/ContractAPI).
 * Contracts, their follow-ups and photos are what the app posts. Reminder messages are made by the
 * server from the contracts it keeps: one message per contract and expiry date, once that expiry
 * date is at most REMIND_DAYS days away (or already past). Handling a message sets HandleStatus 1;
 * an unhandled message whose contract's expiry date has since moved is dropped (a new one follows
 * if the new date is near too).
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Contract;
import com.nortetix.oa.model.ContractFollowup;
import com.nortetix.oa.model.ContractMsg;
import com.nortetix.oa.model.ContractPhoto;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ContractEndpoints {

    static final int REMIND_DAYS = 30;

    /** A reminder: the app's ContractMsg fields, and the expiry date it was made for. */
    static class Msg {
        int MsgID;
        int HandleStatus;
        String CreateTime;
        Contract Contract;
        transient String expiry;
    }

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Contract> contracts = new ArrayList<>();
        List<ContractFollowup> followups = new ArrayList<>();
        Map<Integer, List<ContractPhoto>> photos = new HashMap<>();
        List<Msg> msgs = new ArrayList<>();
        for (Map<String, Object> seeded : data.contracts) {
            contracts.add(server.gson.fromJson(server.gson.toJson(seeded), Contract.class));
        }

        Runnable remind = () -> {
            msgs.removeIf(m -> m.HandleStatus == 0 && !m.Contract.getExpiredDate().equals(m.expiry));
            for (Contract c : contracts) {
                if (!near(c.getExpiredDate())) continue;
                boolean made = false;
                for (Msg m : msgs) made |= m.Contract == c && c.getExpiredDate().equals(m.expiry);
                if (made) continue;
                Msg m = new Msg();
                m.MsgID = data.nextId("contractMsg");
                m.CreateTime = Data.now("yyyy-MM-dd HH:mm");
                m.Contract = c;
                m.expiry = c.getExpiredDate();
                msgs.add(m);
            }
        };
        data.openContractMsgs = () -> {
            remind.run();
            return (int) msgs.stream().filter(m -> m.HandleStatus == 0).count();
        };

        server.route("/contract/AddContract", r -> {
            String name = r.s("Name");
            if (name == null || name.isEmpty()) return new OpResult(false, "The contract needs a name");
            if (r.s("SignDate") == null || r.s("SignDate").isEmpty()) return new OpResult(false, "The contract needs a signing date");
            Contract contract = null;
            if (r.i("ID") == 0) {
                contract = new Contract();
                int id;
                do id = data.nextId("contract"); while (contract(contracts, id) != null); // past seeded ids
                contract.setID(id);
                contracts.add(contract);
            } else {
                for (Contract c : contracts) if (c.getID() == r.i("ID")) contract = c;
                if (contract == null) return new OpResult(false, "No such contract");
            }
            contract.setName(name);
            contract.setSignDate(r.s("SignDate"));
            contract.setExpiredDate(r.s("ExpiredDate"));
            contract.setAmount((float) r.d("Amount"));
            contract.setContact(r.s("Contact"));
            contract.setPhone(r.s("Phone"));
            contract.setFinanceContact(r.s("FinanceContact"));
            contract.setFinancePhone(r.s("FinancePhone"));
            contract.setRemark(r.s("Remark"));
            return new OpResult(true, "Contract saved");
        });

        server.route("/contract/ListContracts", r -> contracts);

        server.route("/contract/ListContractFollowup", r -> {
            List<ContractFollowup> list = new ArrayList<>();
            for (ContractFollowup f : followups) if (f.getContractID() == r.i("contractId")) list.add(f);
            return list;
        });

        server.route("/contract/AddFollowup", r -> {
            ContractFollowup followup = null;
            if (r.i("FollowupID") == 0) {
                if (contract(contracts, r.i("ContractID")) == null) return new OpResult(false, "No such contract");
                followup = new ContractFollowup();
                followup.setFollowupID(data.nextId("contractFollowup"));
                followup.setContractID(r.i("ContractID"));
                followups.add(followup);
            } else {
                for (ContractFollowup f : followups) if (f.getFollowupID() == r.i("FollowupID")) followup = f;
                if (followup == null) return new OpResult(false, "No such follow-up");
            }
            followup.setStartDate(r.s("StartDate"));
            followup.setEndDate(r.s("EndDate"));
            followup.setFollowers(r.s("Followers"));
            followup.setRemark(r.s("Remark"));
            return new OpResult(true, "Follow-up saved");
        });

        server.route("/contract/DeleteFollowup", r -> followups.removeIf(f -> f.getFollowupID() == r.i("FollowupId"))
                ? new OpResult(true, "Follow-up deleted") : new OpResult(false, "No such follow-up"));

        server.route("/contract/ListContractPhotos", r -> photos.getOrDefault(r.i("contractId"), new ArrayList<>()));

        server.route("/contract/UploadPhoto", r -> {
            int contractId = r.i("contractId");
            if (contract(contracts, contractId) == null) return new OpResult(false, "No such contract");
            String path = server.keep("contract", r.file("photo"));
            if (path == null) return new OpResult(false, "No photo received");
            ContractPhoto photo = server.gson.fromJson("{}", ContractPhoto.class);
            photo.ContractPhotoID = data.nextId("contractPhoto");
            photo.FilePath = path;
            photos.computeIfAbsent(contractId, k -> new ArrayList<>()).add(photo);
            return new OpResult(true, "Photo uploaded");
        });

        server.route("/contract/DeletePhoto", r -> {
            for (List<ContractPhoto> list : photos.values()) {
                if (list.removeIf(p -> p.ContractPhotoID == r.i("ID"))) return new OpResult(true, "Photo deleted");
            }
            return new OpResult(false, "No such photo");
        });

        server.route("/contract/ListContractMsgs", r -> {
            remind.run();
            return msgs;
        });

        server.route("/contract/HandleContractMsg", r -> {
            for (Msg m : msgs) {
                if (m.MsgID != r.i("MsgID")) continue;
                m.HandleStatus = 1;
                return new OpResult(true, "Message handled");
            }
            return new OpResult(false, "No such message");
        });
    }

    static Contract contract(List<Contract> contracts, int id) {
        for (Contract c : contracts) if (c.getID() == id) return c;
        return null;
    }

    /** Whether an expiry date ("yyyy-MM-dd") is at most REMIND_DAYS days away or already past. */
    static boolean near(String expiry) {
        try {
            return expiry != null && !LocalDate.parse(expiry).isAfter(LocalDate.now().plusDays(REMIND_DAYS));
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
