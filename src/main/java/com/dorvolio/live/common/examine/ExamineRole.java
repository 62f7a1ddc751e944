/*
 * Participant roles in an examine session; toString yields the lowercase constant name, e.g.
 * student.
 */
package com.dorvolio.live.common.examine;

/**
 * Examine participant role
 *
 */
public enum ExamineRole {
    Owner,
    Student,
    Observer;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
