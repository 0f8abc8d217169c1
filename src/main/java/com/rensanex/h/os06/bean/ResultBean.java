/*
 * Holds a list of ListBean entries, each giving a cmd value with a start index, a length and a
 * reduce-method string. toString on both levels prints every field, so a whole result can be
 * logged on one line.
 */
package com.rensanex.h.os06.bean;

import java.util.List;

public class ResultBean {
    private List<ListBean> result;

    public List<ListBean> getResult() {
        return result;
    }

    public void setResult(List<ListBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // String concatenation calls List.toString, which calls each ListBean.toString in turn; a
        // null list prints as the text null.
        return "ResultBean{" +
                "result=" + result +
                '}';
    }

    /**
     * ListBean is a non-static inner class, so creating one needs an enclosing ResultBean
     * instance, as in resultBean.new ListBean().
     */
    public class ListBean {
        private int cmd;
        private int length;
        private String reduceMethod;
        private int startIdx;

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public int getCmd() {
            return cmd;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getLength() {
            return length;
        }

        public void setReduceMethod(String reduceMethod) {
            this.reduceMethod = reduceMethod;
        }

        public String getReduceMethod() {
            return reduceMethod;
        }

        public void setStartIdx(int startIdx) {
            this.startIdx = startIdx;
        }

        public int getStartIdx() {
            return startIdx;
        }

        @Override
        public String toString() {
            return "ListBean{" +
                    "cmd=" + cmd +
                    ", length=" + length +
                    ", reduceMethod='" + reduceMethod + '\'' +
                    ", startIdx=" + startIdx +
                    '}';
        }
    }

}
