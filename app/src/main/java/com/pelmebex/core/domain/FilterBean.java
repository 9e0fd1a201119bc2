/*
 * Holds a three-level filter tree. A FilterBean names a group and owns TypeBean entries. Each
 * TypeBean carries a key, a readme text and SubtypeBean children, and each SubtypeBean carries a
 * key and a list of column strings. The classes only store what their setters receive. Their
 * toString methods nest, so printing a FilterBean prints every type and subtype inside it.
 */
package com.pelmebex.core.domain;

import java.util.List;

public class FilterBean {

    /**
     * Null until setTypes is called, and getTypes hands back this same list reference.
     */
    private List<TypeBean> types;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public List<TypeBean> getTypes() {
        return types;
    }

    public void setTypes(List<TypeBean> types) {
        this.types = types;
    }

    /**
     * Prints the list under the label type, with each element rendered through TypeBean.toString.
     */
    @Override
    public String toString() {
        return "FilterBean{" +
                "name='" + name + '\'' +
                ", type=" + types +
                '}';
    }

    /**
     * Middle level of the tree: its key and readme describe one filter type, and subtypes holds
     * its children.
     */
    public static class TypeBean {
        private List<SubtypeBean> subtypes;
        private String name;
        private String key;
        private String readme;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getReadme() {
            return readme;
        }

        public void setReadme(String readme) {
            this.readme = readme;
        }

        public List<SubtypeBean> getSubtypes() {
            return subtypes;
        }

        public void setSubtypes(List<SubtypeBean> subtypes) {
            this.subtypes = subtypes;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "name='" + name + '\'' +
                    ", key='" + key + '\'' +
                    ", readme='" + readme + '\'' +
                    ", subtype=" + subtypes +
                    '}';
        }

        /**
         * Leaf level of the tree, where column holds the plain strings attached to one subtype.
         */
        public static class SubtypeBean {
            private String name;
            private String key;
            private List<String> column;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public List<String> getColumn() {
                return column;
            }

            public void setColumn(List<String> column) {
                this.column = column;
            }

            /**
             * Prints column through List.toString, so an unset list shows as null.
             */
            @Override
            public String toString() {
                return "SubtypeBean{" +
                        "name='" + name + '\'' +
                        ", key='" + key + '\'' +
                        ", column=" + column +
                        '}';
            }
        }
    }
}
