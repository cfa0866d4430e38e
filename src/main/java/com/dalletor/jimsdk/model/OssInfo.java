/*
 * Holds an enterprise's navpoint answer: whether the id exists, certificate strings, an app key, a
 * merge flag, a refresh interval, and endpoint lists for HTTP and TCP, each split into IP and DNS
 * nodes. Only the two certificate strings have setters; everything else keeps the values it was
 * filled with.
 */
package com.dalletor.jimsdk.model;

import com.dalletor.jimsdk.race.model.NodeInfo;

import java.util.List;

/**
 * What an enterprise's navpoint tells: whether the id exists, its certificate, and its HTTP and TCP
 * endpoints.
 */
public class OssInfo {
    private boolean idExist;
    private String url;
    /**
     * Unlike the other fields, this one and clientKey can be replaced after the object is filled,
     * through their setters.
     */
    private String clientP12;
    private String clientKey;
    private String appKey;
    private boolean merge;
    /** Seconds between two node refresh rounds. */
    private long interval;
    private EndpointsBean endpoints;

    public boolean isIdExist() {
        return idExist;
    }

    public String getUrl() {
        return url;
    }

    public String getClientP12() {
        return clientP12;
    }

    public void setClientP12(String clientP12) {
        this.clientP12 = clientP12;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isMerge() {
        return merge;
    }

    public long getInterval() {
        return interval;
    }

    public EndpointsBean getEndpoints() {
        return endpoints;
    }

    /**
     * Omits clientP12 and clientKey, so logging an OssInfo does not print the certificate strings.
     */
    @Override
    public String toString() {
        return "OssInfo{idExist=" + idExist + ", url='" + url + "', appKey='" + appKey + "', merge=" + merge
                + ", interval=" + interval + ", endpoints=" + endpoints + '}';
    }

    /**
     * getHttp and getTcp return the fields as held, null included, so a caller checks before
     * reading the node lists.
     */
    public static class EndpointsBean {
        private EndpointBean http;
        private EndpointBean tcp;

        public EndpointBean getHttp() {
            return http;
        }

        public EndpointBean getTcp() {
            return tcp;
        }

        @Override
        public String toString() {
            return "{http=" + http + ", tcp=" + tcp + '}';
        }

        /**
         * One protocol's nodes in two lists, by IP and by DNS name. Both getters return the lists
         * as held, without copying them and without turning null into an empty list.
         */
        public static class EndpointBean {
            private List<NodeInfo> ipList;
            private List<NodeInfo> dnsList;

            public List<NodeInfo> getIpList() {
                return ipList;
            }

            public List<NodeInfo> getDnsList() {
                return dnsList;
            }

            @Override
            public String toString() {
                return "{ipList=" + ipList + ", dnsList=" + dnsList + '}';
            }
        }
    }
}
