/*
 * Groups five counters, each exposed by a getter: checking, expense checking, contract messages,
 * rejected expenses and borrows in checking. They stay zero unless something else writes the
 * package-private fields.
 */
package com.nortetix.oa.dto;

public class OrderCountDTO {
    int CheckingCount;
    int ExpenseCheckingCount;
    int ContractMsgCount;
    int RejectExpenseCount;
    int CheckingBorrowCount;

    public int getCheckingCount() {
        return CheckingCount;
    }

    public int getExpenseCheckingCount() {
        return ExpenseCheckingCount;
    }

    public int getContractMsgCount() {
        return ContractMsgCount;
    }

    public int getRejectExpenseCount() {
        return RejectExpenseCount;
    }

    public int getCheckingBorrowCount() {
        return CheckingBorrowCount;
    }
}
