/*
 * Holds a named group of counted entries. Each DataBean pairs a name with an integer count, and
 * the outer bean keeps the list under a name that only toString reads.
 */
package com.pelmebex.core.domain;

import java.util.List;

public class LotteryCountInfoBean {
    private String name;
    private List<DataBean> data;

    public void setName(String name) {
        this.name = name;
    }


    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LotteryCountInfoBean{" +
                "name='" + name + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * count stays 0 when setCount is never called.
     */
    public static class DataBean {
        private int count;
        private String name;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Prints the count under the label data, so a count of 3 shows as DataBean{data=3,
         * name='...'}.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "data=" + count +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
