/*
 * Holds a parsed result made of a code, a message and a list of course entries, each carrying its
 * own list of class entries. The nesting is three levels deep: the outer object owns a list of
 * Data, and each Data owns a list of RelList. Each level implements Serializable, so a whole tree
 * can be passed through Java serialization, provided the List objects in it are serializable too.
 * Every value except the selection flags is a String, so callers must parse counts themselves.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The fields are public as well as having accessors, so code can read or assign them directly
 * without passing through the setters.
 */
public class ResultCourseClassBean implements Serializable {

    public String code;
    public String msg;
    /**
     * Null until set. toString prints "data=null" in that case, and iterating it without a null
     * check throws.
     */
    public List<Data> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Concatenating data calls toString on the list, which in turn calls toString on each
        // nested Data and RelList. A large tree therefore yields one long string.
        return "ResultCourseClassBean{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Data is a static nested class, so it can be created and serialized without an outer
     * ResultCourseClassBean instance.
     */
    public static class Data implements Serializable {

        /**
         * A primitive boolean, so it starts as false whenever nothing sets it. The accessor pair
         * is named isSelect() and setIsSelect().
         */
        public boolean isSelect;
        public String COURSENAME;
        /**
         * Kept as text, so a value such as "12" must be parsed before it is used for arithmetic or
         * sorting.
         */
        public String courseordercount;

        /**
         * Each Data owns its own list of RelList, which is the innermost level of the tree.
         */
        public List<RelList> list;

        public boolean isSelect() {
            return isSelect;
        }

        public void setIsSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public String getCOURSENAME() {
            return COURSENAME;
        }

        public void setCOURSENAME(String COURSENAME) {
            this.COURSENAME = COURSENAME;
        }

        public List<RelList> getList() {
            return list;
        }

        public void setList(List<RelList> list) {
            this.list = list;
        }

        public String getCourseordercount() {
            return courseordercount;
        }

        public void setCourseordercount(String courseordercount) {
            this.courseordercount = courseordercount;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "isSelect=" + isSelect +
                    ", COURSENAME='" + COURSENAME + '\'' +
                    ", courseordercount='" + courseordercount + '\'' +
                    ", list=" + list +
                    '}';
        }

        /**
         * RelList is the innermost level. It is also static and Serializable, so it can be
         * serialized on its own.
         */
        public static class RelList implements Serializable {
            /**
             * Like the flag in Data, this defaults to false. Each RelList keeps its own flag,
             * independent of the flag on its parent Data.
             */
            public boolean isSelect;
            /**
             * This count and the ordercount field below are separate strings, and nothing in this
             * class keeps them in step.
             */
            public String count;
            public String ISORDER;
            public String CLASSID;
            public String CLASSNAME;
            public String PARAMS;
            // 订购量
            public String ordercount;

            public boolean isSelect() {
                return isSelect;
            }

            public void setIsSelect(boolean isSelect) {
                this.isSelect = isSelect;
            }


            public String getCount() {
                return count;
            }

            public void setCount(String count) {
                this.count = count;
            }

            public String getISORDER() {
                return ISORDER;
            }

            public void setISORDER(String ISORDER) {
                this.ISORDER = ISORDER;
            }

            public String getCLASSID() {
                return CLASSID;
            }

            public void setCLASSID(String CLASSID) {
                this.CLASSID = CLASSID;
            }

            public String getCLASSNAME() {
                return CLASSNAME;
            }

            public void setCLASSNAME(String CLASSNAME) {
                this.CLASSNAME = CLASSNAME;
            }

            public String getPARAMS() {
                return PARAMS;
            }

            public void setPARAMS(String PARAMS) {
                this.PARAMS = PARAMS;
            }

            public String getOrdercount() {
                return ordercount;
            }

            public void setOrdercount(String ordercount) {
                this.ordercount = ordercount;
            }

            @Override
            public String toString() {
                return "RelList{" +
                        "isSelect=" + isSelect +
                        ", count='" + count + '\'' +
                        ", ISORDER='" + ISORDER + '\'' +
                        ", CLASSID='" + CLASSID + '\'' +
                        ", CLASSNAME='" + CLASSNAME + '\'' +
                        ", PARAMS='" + PARAMS + '\'' +
                        ", ordercount='" + ordercount + '\'' +
                        '}';
            }
        }
    }
}
