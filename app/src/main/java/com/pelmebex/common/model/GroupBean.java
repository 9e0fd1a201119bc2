/*
 * Nested data holders for named number groups: GroupBean holds GroupItems, each GroupItem holds
 * GroupDetails, and each GroupDetail holds an int array of numbers.
 */
package com.pelmebex.common.model;

import java.util.List;

/**
 * Number groups of a pick (红球/蓝球/基码/特码 ...), each with its numbers.
 */
public class GroupBean {
    /**
     * Null until setGroups is called; the list passed in is stored as is, so later changes to it
     * show through getGroups.
     */
    private List<GroupItem> groups;

    public List<GroupItem> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
    }

    /**
     * One named group.
     */
    public static class GroupItem {
        private String name;
        private List<GroupDetail> details;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<GroupDetail> getDetails() {
            return details;
        }

        public void setDetails(List<GroupDetail> details) {
            this.details = details;
        }

        /**
         * The numbers of a group.
         */
        public static class GroupDetail {
            /**
             * getNumbers returns the stored array itself, so writes into it change this
             * GroupDetail.
             */
            private int[] numbers;

            public int[] getNumbers() {
                return numbers;
            }

            public void setNumbers(int[] numbers) {
                this.numbers = numbers;
            }
        }
    }
}
