/*
 * Part of the stand-in office server (see OfficeServer): the borrow endpoints (rest/BorrowAPI).
 * Borrows posted by the app are kept here; their checking runs on the shared approvals of kind
 * "borrow" (Data.approve / Approval.check), which also give the main screen's CheckingBorrowCount.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.Borrow;
import com.nortetix.oa.model.ExpenseCheckingStep;

import java.util.ArrayList;
import java.util.List;

class BorrowEndpoints {

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Borrow> borrows = new ArrayList<>();

        server.route("/borrow/AddBorrow", r -> {
            int user = r.i("user");
            Borrow borrow = null;
            for (Borrow b : borrows) if (b.getBorrowID() == r.i("BorrowID")) borrow = b;
            if (r.i("BorrowID") != 0) {
                if (borrow == null || borrow.getUserID() != user) return new OpResult(false, "No such borrow request");
                if (data.approval("borrow", borrow.getBorrowID()).Status == 9) return new OpResult(false, "An approved borrow request cannot be changed");
            } else {
                borrow = new Borrow();
                borrow.setBorrowID(data.nextId("borrow"));
                borrow.setSeqNo("BR" + Data.now("yyyyMMdd") + "-" + borrow.getBorrowID());
                borrow.setUserID(user);
                borrow.setUser(data.userName(user));
                borrow.setPhotoPath("");
                borrows.add(borrow);
            }
            borrow.setCreateTime(Data.now("yyyy-MM-dd HH:mm"));
            borrow.setAmount(r.d("Amount"));
            borrow.setReason(r.s("Reason"));
            // A new photo replaces the old one; without one the old photo stays.
            String photo = server.keep("borrow", r.file("file"));
            if (photo != null) borrow.setPhotoPath(server.url() + photo);
            data.approve("borrow", borrow.getBorrowID(), user);
            return new OpResult(true, "Borrow request " + borrow.getSeqNo() + " submitted");
        });

        server.route("/borrow/MyBorrows", r -> {
            List<Borrow> mine = new ArrayList<>();
            for (Borrow b : borrows) if (b.getUserID() == r.i("userId")) mine.add(0, show(data, b));
            return mine;
        });

        // status 0: waiting for this checker; 1: already checked by this checker.
        server.route("/borrow/MyCheckingBorrows", r -> {
            int user = r.i("userId");
            List<Borrow> found = new ArrayList<>();
            for (Borrow b : borrows) {
                Data.Approval a = data.approval("borrow", b.getBorrowID());
                if (r.i("status") == 0 ? a.waitsFor(user) : a.checkedBy(user)) found.add(0, show(data, b));
            }
            return found;
        });

        server.route("/borrow/CheckBorrow", r -> {
            Data.Approval a = data.approval("borrow", r.i("borrowId"));
            int result = r.i("checkingStatus");
            if (a == null || (result != 1 && result != -1) || !a.check(r.i("userId"), result, r.s("remark"))) {
                return new OpResult(false, "This borrow request is not waiting for your check");
            }
            return new OpResult(true, result == 1 ? "Borrow request approved" : "Borrow request rejected");
        });
    }

    /** The borrow with its status and steps as its approval now stands. */
    private static Borrow show(Data data, Borrow b) {
        Data.Approval a = data.approval("borrow", b.getBorrowID());
        b.setCheckStatus(a.Status);
        b.setCheckResult(statusText(a.Status));
        ArrayList<ExpenseCheckingStep> steps = new ArrayList<>();
        for (Data.Step s : a.Steps) {
            String status = s.StatusNumber == 9 || s.StatusNumber == -1 ? statusText(s.StatusNumber) : "";
            steps.add(new ExpenseCheckingStep(data.userName(s.Checker), status, s.CheckDate, s.StepName,
                    s.Remark, s.StatusNumber));
        }
        b.setSteps(steps);
        return b;
    }

    private static String statusText(int status) {
        return status == 9 ? "Approved" : status == -1 ? "Rejected" : status == 2 ? "Partly approved" : "Pending";
    }
}
