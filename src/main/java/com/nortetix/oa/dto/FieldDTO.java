/*
 * Wraps a success flag and a list of Field models. Both are only read through getters; nothing in
 * the class sets them.
 */
package com.nortetix.oa.dto;

import com.nortetix.oa.model.Field;

import java.util.ArrayList;

public class FieldDTO {
    boolean success;
    ArrayList<Field> Fields;

    public ArrayList<Field> getFields() {
        return Fields;
    }

    public boolean isSuccess() {
        return success;
    }
}
